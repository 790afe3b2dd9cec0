/*
 * Event handed to the controller's dispatch; type picks the kind, and the senders here fill callId
 * plus only that kind's fields, such as bounds and scale, or sdp.
 */
package com.e1c.mobile.videocalls;

public final class CallEvent2 {
    public int type;
    public int callId = 0;
    public int status = 0;
    public long timestamp = 0;
    public int sizeX = 1;
    public int sizeY = 1;
    public int rotation = 1;
    public SendState state = new SendState();
    public final FrameStats bounds = new FrameStats();
    public String label;
    public int scale = 0;
    public String sdp;
    public boolean video = false;
    public boolean audio = false;
    public boolean enabled = false;
    public boolean closed = false;

}
