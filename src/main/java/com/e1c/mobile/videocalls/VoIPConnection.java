/*
 * Telecom Connection for a VoIP call that sets VoIP audio mode and, from API 26, is configured by
 * PhoneAccountHelper. Disconnect and show-incoming-UI callbacks are forwarded to the shared
 * VoIPService when one exists; answer, mute change and silence only log and defer to Connection.
 */
package com.e1c.mobile.videocalls;

import android.os.Build;
import android.telecom.Connection;

import com.e1c.mobile.Utils;

public final class VoIPConnection extends Connection {
    public VoIPConnection() {
        Utils.logDebug("VoIPConnection.VoIPConnection()");

        setAudioModeIsVoip(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            compat.PhoneAccountHelper.configureConnection(this);
    }

    @Override
    public final void onAnswer() {
        Utils.logDebug("VoIPConnection.onAnswer()");
        super.onAnswer();
    }

    @Override
    public final void onDisconnect() {
        Utils.logDebug("VoIPConnection.onDisconnect()");
        // Connection's own handling runs before the service is told, and with no shared service
        // the event goes no further.
        super.onDisconnect();

        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.onDisconnectCallFromConnection();
        }
    }

    @Override
    public final void onMuteStateChanged(boolean muted) {
        Utils.logWithTag("VoIPConnection.onMuteStateChanged()", muted ? "muted" : "not muted");
        super.onMuteStateChanged(muted);
    }

    @Override
    public final void onShowIncomingCallUi() {
        Utils.logDebug("VoIPConnection.onShowIncomingCallUi");
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.showIncomingCallUI();
        }
    }

    @Override
    public final void onSilence() {
        Utils.logDebug("VoIPConnection.onSilence()");
        // Connection.onSilence exists only from API 29, so older versions only log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            super.onSilence();
    }
}
