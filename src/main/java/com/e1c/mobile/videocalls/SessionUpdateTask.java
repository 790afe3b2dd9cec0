/*
 * Applies a capture start or stop to every session of a FrameSource. Start marks each session
 * visible. Stop hides each one and, for sessions with an announced frame, sends a 6-byte message
 * with that id and resets their frame state.
 */
package com.e1c.mobile.videocalls;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class SessionUpdateTask
        implements Runnable {

    public final int action;
    public final FrameSource source;

    public SessionUpdateTask(FrameSource source, int n) {
        this.action = n;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                for (SessionTarget t : (ArrayList<SessionTarget>) source.sessions) {
                    // The cast relies on sessions holding only RemoteSession objects, as
                    // SessionTask adds them.
                    RemoteSession s = (RemoteSession) t;
                    s.visible = false;
                    short sessId = s.localFrame.id;
                    if (sessId == 0) continue;
                    ByteBuffer msg = ByteBuffer.allocateDirect(6);
                    msg.putShort((short) 7169);
                    msg.putShort((short) 1);
                    msg.putShort(sessId);
                    s.send(msg);
                    s.subscribed = false;
                    s.active = false;
                    // An empty localFrame makes the next sendTiles take a new id and announce
                    // again.
                    s.localFrame = new FrameInfo();
                }
                return;
            }
            default: {
                for (SessionTarget t : (ArrayList<SessionTarget>) source.sessions) {
                    RemoteSession s = (RemoteSession) t;
                    s.visible = true;
                }
                return;
            }
        }
    }
}
