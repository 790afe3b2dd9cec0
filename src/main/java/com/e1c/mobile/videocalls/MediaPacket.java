package com.e1c.mobile.videocalls;

/**
 * A sequence number, a flags field and a byte payload, all unset until the caller fills them.
 */
public final class MediaPacket {
    public short sequence;
    public short flags;
    public byte[] payload;

    public MediaPacket() {
    }
}
