package com.e1c.mobile.videocalls;

/**
 * One screen tile: its top and left pixel offsets and its encoded bytes, all unset until the
 * caller fills them.
 */
public final class MediaPacket {
    public short top;
    public short left;
    public byte[] data;

    public MediaPacket() {
    }
}
