package com.e1c.mobile.videocalls;

import com.e1c.mobile.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.TimerTask;

public final class ConnectivityCheckTask extends TimerTask {
    public final int kind;
    public final Object owner;

    public ConnectivityCheckTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    private final void checkConnection() {
        EcsConnection connection = (EcsConnection) owner;
        boolean connected;

        // Reads the flag under the connection's own lock, the same one other code holding that
        // object would take.
        synchronized (connection) {
            connected = connection.connected;
        }

        if (!connected) {
            connection.handleCheckFailure(false);
        } else {
            Utils.logDebug("-> Ecs Connection CHECKED");
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                checkConnection();
                break;

            // Kind 1 fails the check when no invitation has arrived by the time the task runs.
            case 1:
                EcsConnection connection = (EcsConnection) owner;

                if (connection.invitation == null) {
                    connection.handleCheckFailure(true);
                } else {
                    Utils.logDebug("-> VoIP Invitation CHECKED");
                }

                break;

            default:
                Collection connections = Collections.singletonList(((wsclient.ManagedWebSocketClient) owner).connection);
                synchronized (connections) {
                    // A peer counts as lost if no pong arrived within 1.5 times the timeout. The
                    // timeout is multiplied by 1500 to get milliseconds, so 60 gives 90000 ms.
                    long minimumPongTime = System.currentTimeMillis() - ((wsclient.ManagedWebSocketClient) this.owner).connectionLostTimeout * 1500;

                    for (websocket.WebSocketPeer peer : (Collection<websocket.WebSocketPeer>) connections) {
                        if (peer instanceof websocket.TimedWebSocketPeer) {
                            if (((websocket.TimedWebSocketPeer) peer).lastPongTime < minimumPongTime) {
                                ((websocket.TimedWebSocketPeer) peer).closeConnection(1006, "", false);
                            } else {
                                websocket.TimedWebSocketPeer tws = ((websocket.TimedWebSocketPeer) peer);
                                // Peers that are still alive get a frame sent to them.
                                tws.sendFrame(new framing.WebSocketFrame(4, 0));
                            }
                        }
                    }
                }
        }
    }
}
