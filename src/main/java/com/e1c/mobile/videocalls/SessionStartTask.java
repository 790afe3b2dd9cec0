/*
 * Starts showing a remote frame for a session: records its id, points the slot at it and allocates
 * a matching bitmap and canvas, then replies with a 6-byte message echoing seq.
 */
package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.appset.MediaRegistry;

import java.nio.ByteBuffer;

public final class SessionStartTask
        implements Runnable {

    public final FrameInfo info;
    public final short seq;
    public final RemoteSession session;

    public SessionStartTask(RemoteSession session, FrameInfo info, short seq) {
        this.session = session;
        this.info = info;
        this.seq = seq;
    }

    @Override
    public final void run() {
        RemoteSession session = this.session;
        // Does nothing, not even the reply, while remoteFrame.id is 0.
        if (session.remoteFrame.id != 0) {
            FrameInfo remoteSessionInfo = this.info;
            session.frameNumber = remoteSessionInfo.id;
            session.slot.frame = remoteSessionInfo;
            short width = remoteSessionInfo.width;
            short height = remoteSessionInfo.height;
            MediaRegistry s = session.canvasHolder;
            // The old bitmap and canvas are dropped first, so a zero or negative size leaves none.
            s.second = null;
            s.first = null;
            if (width > 0 && height > 0) {
                // ARGB_8888 takes 4 bytes per pixel, so 1920 by 1080 needs 8,294,400 bytes.
                s.first = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                s.second = new Canvas((Bitmap) s.first);
            }
            session.layoutChanged = true;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(6);
            byteBuffer.putShort((short) 7169);
            byteBuffer.putShort((short) 4096);
            byteBuffer.putShort(this.seq);
            session.send(byteBuffer);
        }
    }
}
