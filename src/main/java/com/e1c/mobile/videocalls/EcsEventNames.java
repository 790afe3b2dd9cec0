/*
 * Event names compared with the first element of each parsed message in
 * EcsWebSocketConnection.onMessage.
 */
package com.e1c.mobile.videocalls;

public abstract class EcsEventNames {
    public static final String AUTHENTICATE_OK_EVENT = "authenticate" + "Ok";
    public static final String SUBSCRIBE_INVITATION_NOTIFY_EVENT = "subscribeInvitation" + "Notify";
}
