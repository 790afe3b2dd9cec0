/*
 * After a local description is applied, reports its SDP text to the peer's controller as a
 * CallEvent2 carrying the peer id: type 29 for mode 0 and 30 for any other mode.
 */
package com.e1c.mobile.videocalls;

import sdp.SdpResultObserver;

import org.webrtc.SessionDescription;

public final class SetLocalDescriptionObserver extends SdpResultObserver {
    public final SessionDescription sdp;
    public final SdpResultObserver observer;
    public final int mode;

    public SetLocalDescriptionObserver(SdpResultObserver observer, SessionDescription sdp, int mode) {
        super(21);
        this.mode = mode;
        this.observer = observer;
        this.sdp = sdp;
    }

    @Override
    public final void onSetSuccess() {
        switch (this.mode) {
            case 0: {
                // observer must be a CreateOfferObserver, the only creator shown, or this cast
                // throws ClassCastException.
                CallPeer peer = ((CreateOfferObserver) observer).peer;
                VideoCallController manager1 = peer.controller;
                CallEvent2 event = new CallEvent2();
                event.type = 29;
                event.callId = peer.id;
                // sdp is the description just applied, kept from construction because onSetSuccess
                // receives none.
                event.sdp = sdp.description;
                manager1.dispatch(event);
                return;
            }
            default:{
                CallPeer peer = ((CreateOfferObserver) observer).peer;
                VideoCallController manager2 = peer.controller;
                CallEvent2 event2 = new CallEvent2();
                event2.type = 30;
                event2.callId = peer.id;
                event2.sdp = sdp.description;
                manager2.dispatch(event2);
                return;
            }
        }
    }

}
