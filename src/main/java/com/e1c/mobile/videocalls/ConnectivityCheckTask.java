/*
 * Timer task that checks an EcsConnection once per run, with the kind set at construction choosing
 * the check. Kind 0 reads connected inside a block synchronized on the connection and calls
 * handleCheckFailure(false) when it is false. Kind 1 calls handleCheckFailure(true) when no
 * invitation has been stored, and other kinds do nothing.
 */
package com.e1c.mobile.videocalls;

import com.e1c.mobile.Utils;

import java.util.TimerTask;

public final class ConnectivityCheckTask extends TimerTask {
    public final int kind;
    /**
     * Cast to EcsConnection for kinds 0 and 1, so any other type here throws ClassCastException
     * when the task runs.
     */
    public final Object owner;

    public ConnectivityCheckTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    private final void checkConnection() {
        EcsConnection connection = (EcsConnection) owner;
        boolean connected;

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

            case 1:
                EcsConnection connection = (EcsConnection) owner;

                if (connection.invitation == null) {
                    connection.handleCheckFailure(true);
                } else {
                    Utils.logDebug("-> VoIP Invitation CHECKED");
                }

                break;

            default:
                // No kind is left for the connection-lost check of a web socket client: the
                // served Java-WebSocket library runs that check itself (its connection-lost timer).
                break;
        }
    }
}
