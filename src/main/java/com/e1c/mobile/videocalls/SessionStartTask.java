package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.appset.MediaRegistry;

import java.nio.ByteBuffer;

/**
 * Starts the remote session on the given info, but only if the remote info already has a non-zero
 * session id.
 */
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
        if (session.remoteInfo.sessionId != 0) {
            FrameInfo remoteSessionInfo = this.info;
            session.sessionId = remoteSessionInfo.sessionId;
            session.renderer.info = remoteSessionInfo;
            short width = remoteSessionInfo.width;
            short height = remoteSessionInfo.height;
            MediaRegistry s = session.frameCanvas;
            // Drops the old canvas first, so a zero or negative size leaves no bitmap at all.
            s.canvas = null;
            s.bitmap = null;
            if (width > 0 && height > 0) {
                s.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                s.canvas = new Canvas((Bitmap) s.bitmap);
            }
            // Forces a full redraw into the new bitmap.
            session.needsRedraw = true;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(6);
            byteBuffer.putShort((short) 7169);
            byteBuffer.putShort((short) 4096);
            byteBuffer.putShort(this.seq);
            session.sendBuffer(byteBuffer);
        }
    }
}
