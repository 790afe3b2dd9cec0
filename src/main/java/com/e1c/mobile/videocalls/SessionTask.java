/*
 * Carries out one change to a session's place in its FrameSource, picked by action: 0 removes it,
 * 1 adds it, 2 flushes its waiting tiles, and any other value resends the current picture.
 */
package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class SessionTask
        implements Runnable {

    public final int action;
    public final RemoteSession session;

    public SessionTask(RemoteSession session, int n) {
        this.action = n;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                RemoteSession s = this.session;
                // callback must be non-null here; close queues this action only when it is.
                s.callback.sessions.remove(s);
                return;
            }
            case 1: {
                RemoteSession s = this.session;
                FrameSource src = s.callback;
                ArrayList sessions = src.sessions;
                // A session already in the list is left alone, so a repeated join sends nothing.
                if (!sessions.contains(s)) {
                    sessions.add(s);
                    if (src.running) {
                        s.visible = true;
                        Bitmap frame = src.lastFrame;
                        if (frame != null) {
                            // Rebuilding the grid at the last frame's size before sendTiles gives
                            // the new session the whole current picture, not just later changes.
                            s.onFrameSizeChanged((short) frame.getWidth(), (short) src.lastFrame.getHeight());
                            s.sendTiles(src.tiles, src.frameNumber, src.timestamp);
                        }
                    }
                }
                return;
            }
            case 2: {
                this.session.sendDirtyTiles();
                return;
            }
            default: {
                RemoteSession s = this.session;
                FrameSource src = s.callback;
                // Only a session still registered with a running source gets the picture again.
                if (src.sessions.contains(s) && src.running) {
                    Bitmap frame = src.lastFrame;
                    if (frame != null) {
                        s.onFrameSizeChanged((short) frame.getWidth(), (short) src.lastFrame.getHeight());
                        s.sendTiles(src.tiles, src.frameNumber, src.timestamp);
                    }
                }
                return;
            }
        }
    }

}
