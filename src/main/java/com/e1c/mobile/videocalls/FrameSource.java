/*
 * Takes capture callbacks and fans frames out to the remote sessions in sessions. Start and stop
 * set running and queue a SessionUpdateTask that shows or hides each session; frames go to a
 * worker task only while a session is listening.
 */
package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;

import app.dispatch.TaskRunnable;

import java.util.ArrayList;

import org.webrtc.VideoFrame;

public final class FrameSource
        implements CaptureListener {

    public boolean running = false;
    public final ArrayList sessions = new ArrayList();
    public ArrayList<MediaPacket> tiles = new ArrayList<>();
    public boolean busy = false;
    public short frameNumber = 0;
    public int timestamp = 0;
    public Bitmap lastFrame = null;

    @Override
    public final void onStarted() {
        this.running = true;
        ServiceExecutors.executor.execute(new SessionUpdateTask(this, 1));
    }

    @Override
    public final void onStopped() {
        this.running = false;
        ServiceExecutors.executor.execute(new SessionUpdateTask(this, 0));
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        // While busy is set, later frames are dropped, so no second frame queues behind one in
        // progress; an empty sessions list drops them too.
        if (this.busy || this.sessions.isEmpty()) {
            return;
        }
        if (frame != null) {
            this.busy = true;
            // retain keeps the frame's buffer alive past this callback; a matching release is owed
            // once the frame has been used.
            frame.retain();
            ServiceExecutors.executor.execute(new TaskRunnable(this, 17, frame));
        }
    }

}
