/*
 * Gives PeerConnection.Observer callbacks fixed bodies: most do nothing, and three fall through to
 * the interface's default methods. Each body here is final, so a subclass cannot react to these
 * events and supplies only the callbacks left unimplemented.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public abstract class PeerObserverAdapter implements PeerConnection.Observer {
    /**
     * Final and empty, so added tracks, like the ICE, signaling and renegotiation changes below,
     * never reach a subclass.
     */
    @Override
    public final void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState state) {
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public final void onRenegotiationNeeded() {
    }

    /**
     * Delegates to the default bodies of PeerConnection.Observer.
     */
    @Override
    public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        PeerConnection.Observer.super.onSelectedCandidatePairChanged(event);
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState state) {
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(state);
    }

    @Override
    public final void onTrack(RtpTransceiver transceiver) {
        PeerConnection.Observer.super.onTrack(transceiver);
    }

}
