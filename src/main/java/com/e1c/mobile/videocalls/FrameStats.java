package com.e1c.mobile.videocalls;

/**
 * Frame size and frame rate of a video stream, and whether they are the default profile.
 */
public final class FrameStats {
    public int width = 0;
    public int height = 0;
    public boolean defaultProfile = false;
    public int frameRate = 0;

}
