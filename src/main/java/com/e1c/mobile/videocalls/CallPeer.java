/*
 * Wraps one WebRTC peer connection for a call participant, identified by id and reporting to a
 * VideoCallController. The constructor turns the ICE server configs into the connection. addTrack
 * then attaches outgoing video either as three simulcast layers or as a single sender, and
 * applyEncodingParams later caps that single sender from outVideoProfile. updateSlot and reset
 * publish or drop this peer's renderer slot in the shared MediaRegistry and tell the controller
 * through a CallEvent2. close detaches the remote session's data channel, queues the session's
 * removal from its frame source and disposes the connection.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import app.appset.MediaRegistry;

import util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

public final class CallPeer
        implements PeerCallback {

    /**
     * Key for this peer in the registry's renderer slots, and the callId of each event dispatched
     * for it.
     */
    public final int id;
    public final VideoCallController controller;
    public final PeerConnection connection;
    public RemoteSession session;
    /**
     * Both profiles start at 3; of the two, only outVideoProfile is read here, by
     * applyEncodingParams.
     */
    public int inVideoProfile = 3;
    public int outVideoProfile = 3;
    public FrameStats mediaInfo = new FrameStats();
    public final FrameStats lastResolution = new FrameStats();
    public boolean speaking = false;
    public boolean speakingReported = false;
    public long framesDecoded = 0;
    public double stallSeconds = 0.0;
    public MediaStream stream;
    public boolean simulcastEnabled;
    public SendState sendState = new SendState();
    /**
     * Set only on the non-simulcast path of addTrack and null for simulcast, which makes
     * applyEncodingParams return at once.
     */
    public RtpSender sender;

    public CallPeer(int peerId, VideoCallController ctrl, ArrayList iceServerList, PeerConnectionFactory factory) {

        this.id = peerId;
        this.controller = ctrl;

        ArrayList<PeerConnection.IceServer> servers = new ArrayList<>();
        // A null list gives a connection with no ICE servers; each element must be an
        // IceServerConfig, or the unchecked cast throws ClassCastException during iteration.
        if (iceServerList != null) {
            for (IceServerConfig config : (ArrayList<IceServerConfig>) iceServerList) {
                PeerConnection.IceServer server = PeerConnection.IceServer.builder(config.url)
                        .setUsername(config.username)
                        .setPassword(config.password)
                        .createIceServer();
                servers.add(server);
            }
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(servers);
        // Continual gathering keeps collecting candidates after the connection is up, and Unified
        // Plan is what lets addTrack call addTransceiver with per-layer encodings.
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        this.connection = factory.createPeerConnection(rtcConfig, new PeerConnectionObserver(this));
    }

    public final void addTrack(VideoTrack track, boolean enableSimulcast) {
        simulcastEnabled = enableSimulcast;
        if (enableSimulcast) {
            // Each layer is (rid, active, scale-down factor): l sends at 1/8 resolution capped at
            // 130 kbit/s, m at 1/2 capped at 330 kbit/s, and h at full size capped at 1 Mbit/s.
            RtpParameters.Encoding low = new RtpParameters.Encoding("l", true, 8.0);
            RtpParameters.Encoding mid = new RtpParameters.Encoding("m", true, 2.0);
            RtpParameters.Encoding high = new RtpParameters.Encoding("h", true, 1.0);
            high.maxBitrateBps = 1000000;
            mid.maxBitrateBps = 330000;
            low.maxBitrateBps = 130000;
            ArrayList<RtpParameters.Encoding> layers = new ArrayList<>();
            layers.add(low);
            layers.add(mid);
            layers.add(high);
            // The transceiver only sends, and it uses the same stream id as the single-track path
            // below.
            RtpTransceiver.RtpTransceiverInit init = new RtpTransceiver.RtpTransceiverInit(
                    RtpTransceiver.RtpTransceiverDirection.SEND_ONLY,
                    Collections.singletonList("stream"),
                    layers
            );
            connection.addTransceiver(track, init);
        } else {
            sender = connection.addTrack(track, Collections.singletonList("stream"));
        }
    }

    public final void applyEncodingParams() {
        // Only the single-sender path is tuned here; simulcast layers keep the caps set in
        // addTrack.
        if (sender == null) return;
        if (simulcastEnabled) return;

        int q = outVideoProfile;
        // Profile 1 marks every encoding inactive, so no video is sent, but the track stays
        // attached.
        boolean active = (q != 1);

        // Maximum bitrate in kbit/s for the quality level
        int level = ArrayUtils.ordinal(q);
        // E.g. level 3 gives 1000, so each encoding gets maxBitrateBps 1,000,000; level 0 gives 1
        // kbit/s, and any level other than 0, 1 or 3 falls back to 330.
        int baseBitrate = (level == 0) ? 1 : (level == 1) ? 130 : (level == 3) ? 1000 : 330;
        int maxBitrate = baseBitrate * 1000;

        // getParameters returns a copy, so the edits below take effect only through setParameters.
        if (sender.track() == null) return;
        RtpParameters params = sender.getParameters();
        for (RtpParameters.Encoding enc : params.encodings) {
            enc.active = active;
            enc.maxBitrateBps = maxBitrate;
        }
        sender.setParameters(params);
    }

    public final void close() {
        // setDataChannel(null) unregisters the observer but leaves the channel field set, so once
        // a channel was ever set the check below passes and the session's removal from its
        // FrameSource is queued.
        RemoteSession sess = session;
        if (sess != null) {
            sess.setDataChannel(null);
            if (sess.callback != null && sess.channel != null) {
                ServiceExecutors.executor.execute(new SessionTask(sess, 0));
            }
        }
        // dispose frees the native connection; this peer must not use it afterwards.
        if (connection != null) {
            connection.dispose();
        }
        session = null;
    }

    public final void reset() {
        VideoCallController mgr = controller;
        mgr.getClass();
        // The shared registry keys renderer slots by peer id; this removes ours and then reports
        // it as event 27, the counterpart of updateSlot.
        SparseArray slots = (SparseArray) MediaRegistry.getInstance().rendererSlots;
        slots.remove(id);
        CallEvent2 event = new CallEvent2();
        event.type = 27;
        event.callId = id;
        mgr.dispatch(event);
    }


    public final void updateSlot(RendererSlot slot) {
        VideoCallController mgr = controller;
        mgr.getClass();
        SparseArray slots = (SparseArray) MediaRegistry.getInstance().rendererSlots;
        slots.put(id, slot);
        CallEvent2 event = new CallEvent2();
        event.type = 26;
        event.callId = id;
        event.timestamp = id;
        // slot.frame must be non-null; event 26 carries its width and height in bounds and its
        // format in scale.
        FrameInfo info = slot.frame;
        event.bounds.width = info.width;
        event.bounds.height = info.height;
        event.scale = info.format;
        mgr.dispatch(event);
    }
}
