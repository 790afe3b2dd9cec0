/*
 * When an offer is created, sets it as the peer's local description and forwards mode to
 * SetLocalDescriptionObserver, which reports the SDP to the controller once the description is
 * applied.
 */
package com.e1c.mobile.videocalls;

import sdp.SdpResultObserver;

import org.webrtc.SessionDescription;

public final class CreateOfferObserver extends SdpResultObserver {
    public final CallPeer peer;
    public final int mode;

    public CreateOfferObserver(CallPeer peer, int mode) {
        super(21);
        this.mode = mode;
        this.peer = peer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sdp) {
        // The branches differ only in the mode passed on: 0 stays 0, and any other value becomes
        // 1.
        switch (this.mode) {
            case 0: {
                CallPeer peer1 = peer;
                SetLocalDescriptionObserver setObserver = new SetLocalDescriptionObserver(this, sdp, 0);
                peer1.connection.setLocalDescription(setObserver, sdp);
                return;
            }
            default:{
                CallPeer peer2 = peer;
                SetLocalDescriptionObserver setObserver2 = new SetLocalDescriptionObserver(this, sdp, 1);
                peer2.connection.setLocalDescription(setObserver2, sdp);
                return;
            }
        }
    }

}
