package com.e1c.mobile.videocalls;

/**
 * Send level, starting at 1, and a flag.
 */
public final class SendState {
    public int level = 1;
    public boolean flag = false;

}
