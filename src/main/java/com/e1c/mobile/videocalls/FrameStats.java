package com.e1c.mobile.videocalls;

/**
 * Frame size, activity and bitrate of a video stream.
 */
public final class FrameStats {
    public int width = 0;
    public int height = 0;
    public boolean active = false;
    public int bitrate = 0;

}
