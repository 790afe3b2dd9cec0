/*
 * Mutable holder: all five fields are public and can be rewritten after construction, and the
 * short type caps each size at 32767.
 */
package com.e1c.mobile.videocalls;

/**
 * Describes one shared screen stream: its id, its size in pixels, its format (the sender's screen
 * density) and a mode byte. The empty constructor gives id 0, meaning no stream.
 */
public final class FrameInfo {
    public short id;
    public short width;
    public short height;
    public short format;
    public byte mode;

    public FrameInfo() {
    }

    public FrameInfo(short id, short width, short height, short format, byte mode) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.format = format;
        this.mode = mode;
    }
}
