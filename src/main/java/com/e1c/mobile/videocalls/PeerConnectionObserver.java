/*
 * Turns WebRTC peer connection callbacks for one CallPeer into updates on that peer and messages
 * to its VideoCallController, keyed by the peer's id. Stream add and remove keep peer.stream and
 * the controller's remote streams in step. A CONNECTED state applies encoding parameters and
 * CLOSED drops the remote stream. FAILED clears the peer's MediaRegistry entries and dispatches a
 * type 23 CallEvent2, and each ICE candidate goes out as a type 31 event. Callbacks not overridden
 * here are inherited from PeerObserverAdapter.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import app.appset.MediaRegistry;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public final class PeerConnectionObserver extends PeerObserverAdapter {

  public PeerConnectionObserver(CallPeer peer) {
    peerCall = peer;
  }

  @Override
  public final void onAddStream(MediaStream stream) {
    peerCall.stream = stream;
    peerCall.controller.addRemoteStream(peerCall.id, stream, 0, 0);
  }

  @Override
  public final void onConnectionChange(PeerConnection.PeerConnectionState state) {

    // States other than CONNECTED, CLOSED and FAILED, such as NEW, CONNECTING or DISCONNECTED,
    // fall through every branch and change nothing.
    if (state.equals(PeerConnection.PeerConnectionState.CONNECTED)) {
      peerCall.applyEncodingParams();
    } else if (state.equals(PeerConnection.PeerConnectionState.CLOSED)) {
      peerCall.controller.removeRemoteStream(peerCall.id);
    } else if (state.equals(PeerConnection.PeerConnectionState.FAILED)) {

      // The video track and peer state for this id are removed from the shared registry before
      // dispatch is called, so they are already gone when the type 23 message is handed to the
      // controller.
      VideoCallController controller = this.peerCall.controller;
      CallEvent2 message = new CallEvent2();
      message.type = 23;
      message.callId = this.peerCall.id;
      ((SparseArray) MediaRegistry.getInstance().videoTracks).remove(peerCall.id);
      ((SparseArray) MediaRegistry.getInstance().peerStates).remove(peerCall.id);
      controller.dispatch(message);
    }
  }

  @Override
  public final void onDataChannel(DataChannel channel) {

    RemoteSession session = peerCall.session;
    // With no session on the peer, the channel is not stored anywhere.
    if (session != null) {
      session.setDataChannel(channel);
    }
  }

  @Override
  public final void onIceCandidate(IceCandidate candidate) {

    VideoCallController controller = this.peerCall.controller;
    String sdp = candidate.sdp;
    String sdpMid = candidate.sdpMid;
    int sdpMLineIndex = candidate.sdpMLineIndex;

    // The candidate's fields ride in reused CallEvent2 slots: sdp in sdp, sdpMid in label and
    // sdpMLineIndex in status.
    CallEvent2 message = new CallEvent2();
    message.type = 31;
    message.callId = peerCall.id;
    message.sdp = sdp;
    message.label = sdpMid;
    message.status = sdpMLineIndex;
    controller.dispatch(message);
  }

  @Override
  public final void onRemoveStream(MediaStream stream) {
    // Undoes both steps of onAddStream: the peer's stream reference and the controller's entry for
    // this peer id.
    peerCall.stream = null;
    peerCall.controller.removeRemoteStream(peerCall.id);
  }

  /**
   * Peer whose stream, session and controller every callback reads; fixed at construction.
   */
  public final CallPeer peerCall;
}
