package com.e1c.mobile.videocalls;

/**
 * Send level, starting at 1, and whether the stream has stalled.
 */
public final class SendState {
    public int level = 1;
    public boolean stalled = false;

}
