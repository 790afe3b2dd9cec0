/*
 * WebSocket client whose callbacks take an EcsConnection through authentication and invitation
 * updates. onOpen sends authenticate with the owner's token, client type MOBILE and two feature
 * flags. An authenticateOk reply marks the owner connected and only then sends
 * subscribeInvitation, and each subscribeInvitationNotify passes its payload object to
 * onInvitationNotify. Close and error both mark the owner disconnected.
 */
package com.e1c.mobile.videocalls;

import com.e1c.mobile.Utils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EcsWebSocketConnection extends org.java_websocket.client.WebSocketClient {
    public final EcsConnection owner;

    public EcsWebSocketConnection(URI uri, EcsConnection owner) {
        super(uri);
        this.owner = owner;
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        Utils.logWithTag("EcsWebSocketConnection.onClose", String.valueOf(code));
        this.owner.setConnected(false);
    }

    @Override
    public final void onError(Exception exception) {
        Utils.logWithTag("EcsWebSocketConnection.onError", exception.getMessage());
        this.owner.setConnected(false);
    }

    @Override
    public final void onMessage(String message) {
        Utils.logWithTag("EcsWebSocketConnection.onMessage", message);
        EcsConnection connection = this.owner;

        try {
            // The first two characters are dropped, and the rest must parse as a JSON array;
            // messages that do not are ignored through the JSONException catch.
            JSONArray array = new JSONArray(message.substring(2));
            String event = array.getString(0);
            // Element 1 is unused but must be an object, and element 2 must be an object too, or
            // the whole message is dropped, even authenticateOk.
            array.getJSONObject(1);
            JSONObject obj = array.getJSONObject(2);

            if (event.equals(EcsEventNames.AUTHENTICATE_OK_EVENT)) {
                connection.setConnected(true);
                connection.sendMessage("subscribeInvitation", null);
            }

            if (event.equals(EcsEventNames.SUBSCRIBE_INVITATION_NOTIFY_EVENT)) {
                connection.onInvitationNotify(obj);
            }
        } catch (JSONException exception) {
            // Failed to parse message
        }
    }

    @Override
    public final void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        Utils.logWithTag("EcsWebSocketConnection.onOpen", handshake.toString());
        EcsConnection connection = this.owner;

        Map<String, Object> features = new HashMap<>();
        features.put("videoSimulcast", Boolean.TRUE);
        features.put("screenSharingV2", Boolean.TRUE);

        Map<String, Object> params = new HashMap<>();
        params.put("authType", "TOKEN");
        params.put("token", connection.credentials.token);
        params.put("clientType", "MOBILE");
        params.put("features", features);

        connection.sendMessage("authenticate", params);
    }
}
