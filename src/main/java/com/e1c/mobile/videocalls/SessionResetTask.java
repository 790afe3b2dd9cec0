/*
 * Ends the remote frame a session was showing. It gives the slot an empty FrameInfo and drops the
 * peer's renderer slot. If a frame had been started, it zeroes frameNumber and replies with a
 * 6-byte message echoing seq.
 */
package com.e1c.mobile.videocalls;

import java.nio.ByteBuffer;

public final class SessionResetTask
        implements Runnable {

    public final short seq;
    public final RemoteSession session;

    public SessionResetTask(RemoteSession session, short seq) {
        this.session = session;
        this.seq = seq;
    }

    @Override
    public final void run() {
        RemoteSession session = this.session;
        session.getClass();
        FrameInfo remoteSessionInfo = new FrameInfo();
        session.slot.frame = remoteSessionInfo;
        session.call.reset();
        // Zeroing first means a repeated reset sends no second reply.
        if (session.frameNumber != 0) {
            session.frameNumber = 0;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(6);
            byteBuffer.putShort((short) 7169);
            byteBuffer.putShort((short) 4097);
            byteBuffer.putShort(this.seq);
            session.send(byteBuffer);
        }
    }
}
