package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;

import app.dispatch.TaskRunnable;

import java.util.ArrayList;

import org.webrtc.VideoFrame;

/**
 * Capture source shared by sessions; frames are handed to the callback executor one at a time.
 */
public final class FrameSource
        implements CaptureListener {

    public boolean running = false;
    public final ArrayList sessions = new ArrayList();
    public ArrayList pendingSessions = new ArrayList();
    public boolean frameQueued = false;
    public short frameWidth = 0;
    public int rotation = 0;
    public Bitmap frame = null;

    @Override
    public final void onStart() {
        this.running = true;
        ServiceExecutors.callbackExecutor.execute(new SessionUpdateTask(this, 1));
    }

    @Override
    public final void onStop() {
        this.running = false;
        ServiceExecutors.callbackExecutor.execute(new SessionUpdateTask(this, 0));
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        // Drops frames while one is still being handled or when nobody is watching.
        if (this.frameQueued || this.sessions.isEmpty()) {
            return;
        }
        if (frame != null) {
            this.frameQueued = true;
            // Retained so the frame stays valid after this callback returns; the queued task must
            // release it.
            frame.retain();
            ServiceExecutors.callbackExecutor.execute(new TaskRunnable(this, 17, frame));
        }
    }

}
