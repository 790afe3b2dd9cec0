/*
 * Bridges a JSON string protocol to the WebRTC call state held in callState. sendMessage parses
 * one command object, maps its "type" string to a numeric message kind, reads the optional fields
 * with their defaults, and then acts on callState. Those actions build local camera, audio or
 * screen tracks, create or close CallPeer connections, apply SDP and ICE data, mute, switch
 * cameras and poll stats. receiveMessage works in the other direction: it blocks until callState's
 * commandQueue holds an event, then serializes that event to a JSON object whose "type" names it.
 * Static helpers convert status codes, profile names and ICE server lists.
 */
package com.e1c.mobile.videocalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.Keep;

import capture.OnScreenCameraEvent;
import com.e1c.mobile.App;
import com.e1c.mobile.MultimediaToolsImpl;
import common.TaskBase;
import app.appset.MediaRegistry;
import sdp.SdpResultObserver;
import stats.StatsCallback;
import util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class RTCProcessImpl {

    /**
     * Shared by both directions. receiveMessage only drains commandQueue and waits on
     * commandSignal. sendMessage mutates the tracks, peers and camera fields and hands outgoing
     * events to dispatch.
     */
    public final VideoCallController callState = new VideoCallController();

    @Keep
    public RTCProcessImpl() {
    }

    /**
     * Returns one event as a JSON string, waiting as long as needed for one to arrive. Each call
     * consumes exactly one queued event.
     */
    @Keep
    public String receiveMessage() {
        CallEvent2 event;
        // Blocks until an event is queued.
        while (true) {
            // The queue is checked and polled under its own lock, so emptiness and removal happen
            // as one step. The wait on commandSignal happens outside the lock, so a producer can
            // still add an event while this thread is waiting.
            synchronized (callState.commandQueue) {
                if (!callState.commandQueue.isEmpty()) {
                    event = (CallEvent2) callState.commandQueue.poll();
                    break;
                }
            }
            try {
                // An interrupt is only printed and the loop goes round again. The method therefore
                // returns only after it has actually taken an event.
                callState.commandSignal.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // If the event type matches no case below, no key is added and the result is "{}". If a
        // put throws JSONException, the keys written so far are still returned.
        JSONObject json = new JSONObject();

        try {
            // Each case label is the value ArrayUtils.ordinal gives for event.type, not the raw
            // type field. The outgoing "type" string is chosen from that value.
            switch (ArrayUtils.ordinal(event.type)) {
                case 33: {
                    json.put("type", "onShutdown");
                    break;
                }
                case 19: {
                    json.put("type", "onNewMediaStream");
                    json.put("peerId", event.callId);
                    break;
                }
                case 20: {
                    json.put("type", "onChangeMediaStream");
                    json.put("peerId", event.callId);
                    // The timestamp field carries the track id here. sendMessage's makeLocalStream
                    // branch sets it to the peer id when video is enabled.
                    json.put("videoTrack", event.timestamp);
                    // Both statuses are numeric codes turned into text by describeStatus. sizeY
                    // holds the microphone status and rotation the webcam status.
                    json.put("micStatus", describeStatus(event.sizeY));
                    json.put("webcamStatus", describeStatus(event.rotation));
                    json.put("width", event.bounds.width);
                    json.put("height", event.bounds.height);
                    break;
                }
                case 31: {
                    json.put("type", "onMediaInfoChanged");
                    json.put("peerId", event.callId);
                    json.put("width", event.bounds.width);
                    json.put("height", event.bounds.height);
                    json.put("frameRate", event.bounds.frameRate);
                    json.put("defaultProfile", event.bounds.defaultProfile);
                    break;
                }
                case 32: {
                    json.put("type", "onVideoQualityChanged");
                    json.put("peerId", event.callId);
                    // The quality level is also mapped through ArrayUtils.ordinal. A value outside
                    // 0 to 2 leaves "quality" out of the JSON, while "stalled" is always written.
                    switch (ArrayUtils.ordinal(event.state.level)) {
                        case 2: {
                            json.put("quality", "bad");
                            break;
                        }
                        case 1: {
                            json.put("quality", "average");
                            break;
                        }
                        case 0: {
                            json.put("quality", "good");
                            break;
                        }
                    }
                    json.put("stalled", event.state.stalled);
                    break;
                }
                case 21: {
                    json.put("type", "onCloseMediaStream");
                    json.put("peerId", event.callId);
                    break;
                }
                case 22: {
                    json.put("type", "onMediaStreamFailure");
                    json.put("peerId", event.callId);
                    break;
                }
                case 25: {
                    json.put("type", "onOpenScreen");
                    json.put("peerId", event.callId);
                    json.put("videoTrack", event.timestamp);
                    json.put("width", event.bounds.width);
                    json.put("height", event.bounds.height);
                    // The event's scale value is sent as the screen's dpi.
                    json.put("dpi", event.scale);
                    break;
                }
                case 26: {
                    json.put("type", "onCloseScreen");
                    json.put("peerId", event.callId);
                    break;
                }
                case 23: {
                    json.put("type", "onLocalScreenSharing");
                    json.put("peerId", event.callId);
                    json.put("enabled", event.enabled);
                    break;
                }
                case 24: {
                    json.put("type", "onRemoteScreenSharing");
                    json.put("peerId", event.callId);
                    json.put("enabled", event.enabled);
                    break;
                }
                case 27: {
                    json.put("type", "onMute");
                    json.put("peerId", event.callId);
                    json.put("video", event.video);
                    json.put("audio", event.audio);
                    break;
                }
                case 35: {
                    json.put("type", "onPeerTalking");
                    json.put("peerId", event.callId);
                    // The talking flag reuses the same enabled field as the screen sharing events.
                    json.put("isTalking", event.enabled);
                    break;
                }
                case 28: {
                    json.put("type", "onSDPOffer");
                    json.put("peerId", event.callId);
                    json.put("sdp", event.sdp);
                    break;
                }
                case 29: {
                    json.put("type", "onSDPAnswer");
                    json.put("peerId", event.callId);
                    json.put("sdp", event.sdp);
                    break;
                }
                case 30: {
                    json.put("type", "onIceCandidate");
                    json.put("peerId", event.callId);
                    // For ICE candidates, the sdp field holds the candidate line, label holds the
                    // media id, and status holds the m-line index.
                    json.put("sdp", event.sdp);
                    json.put("sdpMid", event.label);
                    json.put("sdpMLineIndex", event.status);
                    break;
                }
                case 34: {
                    json.put("type", "onChangeCaptureDevice");
                    json.put("peerId", event.callId);
                    // Here sizeX carries the capture device code. A value outside 0 to 2 still
                    // emits the event, but without a "captureDevice" key.
                    switch (ArrayUtils.ordinal(event.sizeX)) {
                        case 0: {
                            json.put("captureDevice", "none");
                            break;
                        }
                        case 1: {
                            json.put("captureDevice", "frontCamera");
                            break;
                        }
                        case 2: {
                            json.put("captureDevice", "backCamera");
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Maps a status code to text through ArrayUtils.ordinal. Results 0, 2, 3 and 4 have their own
     * strings, and 1 and every other value fall to "notFound".
     */
    public static String describeStatus(int status) {
        switch (ArrayUtils.ordinal(status)) {
            case 0:
                return "unknown";
            case 2:
                return "Error";
            case 3:
                return "busy";
            case 4:
                return "acquired";
            default:
                return "notFound";
        }
    }

    /**
     * Maps a profile name to a number: "off" gives 1, "low" 2, "high" 4, and "medium" or any
     * unknown name gives 3. For example, "ultra" yields 3. A null argument throws
     * NullPointerException, because Java's string switch calls hashCode.
     */
    public static int parseVideoProfile(String videoProfile) {
        switch (videoProfile) {
            case "off":
                return 1;
            case "low":
                return 2;
            case "medium":
            default:
                return 3;
            case "high":
                return 4;
        }
    }

    /**
     * Handles one command in two stages. First all fields are parsed into locals, each starting at
     * a default. Then a single switch acts on the parsed message kind.
     */
    @Keep
    public void sendMessage(String message_) {
        // Collects width, height, frameRate and defaultProfile from the message. Only setMediaInfo
        // stores it on a peer.
        FrameStats fps = new FrameStats();
        // Stays 0 if "type" is missing or unknown, because the exception is thrown before any
        // assignment. The second switch then runs with the value 0.
        int msgType = 0;
        boolean useSimulcast = false;

        int peerId = 0;
        int localPeerId = 0;

        // sdp info
        String sdp = null;
        String sdpMid = null;
        int sdpMLineIndex = 0;

        // media status
        boolean video = false;
        boolean audio = false;

        // These defaults apply whenever the key is absent. Message connType 0 becomes 1 after
        // parsing, and both profiles default to 3, the same value as "medium".
        int connType = 1;
        int inVideoProfile = 3;
        int outVideoProfile = 3;
        int captureDevice = 1;
        // Remains null when the message has no "iceServers" key. That null is what connect or
        // receive passes to CallPeer.
        ArrayList<IceServerConfig> iceServers = null;

        try {
            JSONObject message = new JSONObject(message_);
            if (!message.has("type"))
                throw new Exception("deserialize");

            // Each type string gets a fixed number, which reaches the dispatch switch below
            // through ArrayUtils.ordinal. Adding a command means changing both this mapping and
            // the case labels there.
            switch (message.getString("type")) {
                case "shutdown":
                    msgType = 16;
                    break;
                case "makeLocalStream":
                    msgType = 1;
                    break;
                case "makeScreenStream":
                    msgType = 2;
                    break;
                case "connect":
                    msgType = 3;
                    break;
                case "receive":
                    msgType = 4;
                    break;
                case "closeMediaStream":
                    msgType = 5;
                    break;
                case "openScreenStream":
                    msgType = 6;
                    break;
                case "closeScreenStream":
                    msgType = 7;
                    break;
                case "startScreenSharing":
                    msgType = 8;
                    break;
                case "stopScreenSharing":
                    msgType = 9;
                    break;
                case "mute":
                    msgType = 10;
                    break;
                case "setSDPOffer":
                    msgType = 11;
                    break;
                case "setSDPAnswer":
                    msgType = 12;
                    break;
                case "setIceCandidate":
                    msgType = 13;
                    break;
                case "setMediaInfo":
                    msgType = 14;
                    break;
                case "setMediaProfile":
                    msgType = 15;
                    break;
                case "setCaptureDevice":
                    msgType = 17;
                    break;
                case "setProximityState":
                    msgType = 18;
                    break;
                case "updatePeersStats":
                    msgType = 19;
                    break;
                default:
                    throw new IllegalStateException("Deserialize message: Unexpected message type: message.type = " + message.getString("type"));
            }

            // Absent ids stay 0. In the dispatch below, peerId 0 is still compared against
            // callState.peerId and lastPeerId like any other id.
            if (message.has("peerId")) peerId = message.getInt("peerId");
            if (message.has("localPeerId")) localPeerId = message.getInt("localPeerId");

            // sdp
            if (message.has("sdp")) sdp = message.getString("sdp");
            if (message.has("sdpMid")) sdpMid = message.getString("sdpMid");
            if (message.has("sdpMLineIndex")) sdpMLineIndex = message.getInt("sdpMLineIndex");

            // media status
            if (message.has("video")) video = message.getBoolean("video");
            if (message.has("audio")) audio = message.getBoolean("audio");

            if (message.has("width")) fps.width = message.getInt("width");
            if (message.has("height")) fps.height = message.getInt("height");
            if (message.has("frameRate")) fps.frameRate = message.getInt("frameRate");
            if (message.has("defaultProfile")) fps.defaultProfile = message.getBoolean("defaultProfile");

            if (message.has("inVideoProfile"))
                inVideoProfile = parseVideoProfile(message.getString("inVideoProfile"));
            if (message.has("outVideoProfile"))
                outVideoProfile = parseVideoProfile(message.getString("outVideoProfile"));
            if (message.has("inAudioProfile"))
                parseVideoProfile(message.getString("inAudioProfile"));
            if (message.has("outAudioProfile"))
                parseVideoProfile(message.getString("outAudioProfile"));

            // Any string other than the two camera names, including "none", gives code 1. The same
            // code 1 in cameraFacing makes the mute branch skip restarting the camera.
            if (message.has("captureDevice")) {
                switch (message.getString("captureDevice")) {
                    case "backCamera":
                        captureDevice = 3;
                        break;
                    case "frontCamera":
                        captureDevice = 2;
                        break;
                    default:
                        captureDevice = 1;
                        break;
                }
            }

            if (message.has("iceServers"))
                iceServers = parseIceServers(message.getJSONArray("iceServers"));

            // the value is read but not used
            if (message.has("proximityState"))
                message.getBoolean("proximityState");

            // Shifts the incoming range 0 to 3 up by one to 1 to 4. Value 3 (stored as 4) asks for
            // a remote desktop session, and 2 (stored as 3) skips adding local tracks. Any other
            // value throws.
            if (message.has("connType")) {
                switch (message.getInt("connType")) {
                    case 0:
                        connType = 1;
                        break;
                    case 1:
                        connType = 2;
                        break;
                    case 2:
                        connType = 3;
                        break;
                    case 3:
                        connType = 4;
                        break;
                    default:
                        throw new IllegalStateException("Deserialize message: Unexpected connectionType = " + message.getInt("connType"));
                }
            }
            if (message.has("useSimulcast"))
                useSimulcast = message.getBoolean("useSimulcast");

        } catch (Exception e) {
            // A parse failure is only printed. The dispatch still runs with every field read
            // before the failure and defaults for the rest.
            System.out.println("Deserialize exception in " + message_);
        }

        // Each case is labelled by its command name. The case value is what ArrayUtils.ordinal
        // returns for the msgType assigned above.
        switch (ArrayUtils.ordinal(msgType)) {
            // makeLocalStream
            case 0: {
                // Records which peer id stands for the local camera and microphone stream.
                // connect, mute and closeMediaStream compare against it.
                callState.peerId = peerId;
                callState.createTracks();

                CallEvent2 newStream = new CallEvent2();
                // Announces the new stream before the camera starts. The later event then reports
                // the track and its capture size.
                newStream.type = 20;
                newStream.callId = peerId;
                callState.dispatch(newStream);
                if (callState.videoEnabled) {
                    // Starts the camera with device code 2, the same code parsing gives to
                    // "frontCamera".
                    callState.startCamera(2);
                }

                CallEvent2 changedStream = new CallEvent2();
                changedStream.type = 21;
                changedStream.callId = peerId;
                if (callState.videoEnabled) {
                    changedStream.timestamp = peerId;
                    MediaRegistry registry = MediaRegistry.getInstance();
                    VideoTrack localVideoTrack = callState.localVideoTrack;
                    ((SparseArray) registry.videoTracks).put(peerId, localVideoTrack);
                    // Webcam status 5 here and 2 in the else branch; describeStatus turns these
                    // codes into text.
                    changedStream.rotation = 5;
                    FrameStats mediaInfo = changedStream.bounds;
                    Size captureSize = callState.captureSize;
                    mediaInfo.width = captureSize.width;
                    mediaInfo.height = captureSize.height;
                } else {
                    changedStream.rotation = 2;
                }
                // Microphone status is 2 when createTracks left no audio track, and 5 otherwise.
                changedStream.sizeY = callState.audioTrack == null ? 2 : 5;
                callState.dispatch(changedStream);
                break;
            }

            // makeScreenStream
            case 1: {
                // lastPeerId marks the screen stream's peer, just as peerId marks the camera
                // stream.
                callState.lastPeerId = peerId;
                if (callState.eventDispatcher != null) {
                    TaskBase dispatcher = callState.eventDispatcher;
                    // All three listeners are added only when eventDispatcher exists.
                    // closeMediaStream removes the same three for this peer.
                    dispatcher.addListener(callState);
                    dispatcher.addListener(callState.streamMonitor);

                    // The boolean argument to createVideoSource marks the source as a screencast
                    // in the WebRTC API. CapturerFrameSink feeds frames into it.
                    VideoSource videoSource = callState.peerConnectionFactory.createVideoSource(true);
                    callState.videoTrack = callState.peerConnectionFactory.createVideoTrack("screen", videoSource);
                    callState.frameSink = new CapturerFrameSink(videoSource);

                    dispatcher.addListener(callState.frameSink);
                }

                CallEvent2 mStream = new CallEvent2();
                mStream.type = 20;
                mStream.callId = peerId;
                callState.dispatch(mStream);
                break;
            }

            // connect, receive
            case 2:
            case 3: {
                // Builds one connection per remote peer with the parsed ICE servers, which may be
                // null.
                CallPeer peer = new CallPeer(peerId, callState, iceServers, callState.peerConnectionFactory);
                PeerConnection pc = peer.connection;

                // Stored connType 3 (incoming value 2) opens a connection without adding any local
                // media.
                if (connType != 3) {
                    callState.createTracks();

                    // localPeerId picks which local stream this connection sends. The camera
                    // stream sends audio and, when present, the camera track. The screen stream
                    // sends only the screen track. Any other id sends nothing.
                    if (localPeerId == callState.peerId) {
                        pc.addTrack(callState.audioTrack, Collections.singletonList("stream"));
                        if (callState.localVideoTrack != null) {
                            peer.addTrack(callState.localVideoTrack, useSimulcast);
                        }
                    } else if (localPeerId == callState.lastPeerId) {
                        if (callState.videoTrack != null) {
                            peer.addTrack(callState.videoTrack, useSimulcast);
                        }
                    }
                }

                // The peer is stored under the remote id. Every later per-peer command looks it up
                // here and silently does nothing if it is missing.
                callState.videoTracksById.put(peerId, peer);

                CallEvent2 mStream = new CallEvent2();
                mStream.type = 20;
                mStream.callId = peerId;
                callState.dispatch(mStream);

                // Only "connect" starts negotiation; "receive" waits for the remote side to send
                // an offer.
                boolean isInitiator = (msgType == 3);
                if (connType == 4) {
                    peer.session = new RemoteSession(peer, callState.streamMonitor);
                    if (isInitiator) {
                        // The "desktop" data channel is created before createOffer, so that the
                        // offer includes it. The receiving side gets its channel from the remote
                        // offer instead.
                        DataChannel dataChannel = pc.createDataChannel("desktop", new DataChannel.Init());
                        peer.session.setDataChannel(dataChannel);
                    }
                }

                if (isInitiator)
                    pc.createOffer(new CreateOfferObserver(peer, 0), new MediaConstraints());

                break;
            }

            // closeMediaStream
            case 4: {
                // Closing is keyed on which role the id plays: the local camera stream, the screen
                // stream, or a remote peer connection.
                if (peerId == callState.peerId) {
                    callState.peerId = -1;
                    // The started flag ensures camera, tracks and device locks are released only
                    // once. A second close for the same id finds peerId already reset to -1 and
                    // skips this branch.
                    if (callState.started) {
                        callState.started = false;
                        if (callState.videoEnabled) {
                            callState.stopCamera();
                            callState.cameraCapturer = null;
                            callState.localVideoTrack = null;
                            // Device code 2 is released for video, and code 1 for audio below,
                            // after the tracks are dropped.
                            MultimediaToolsImpl.NativeUnlockDevices(2);
                        }
                        callState.audioTrack = null;
                        MultimediaToolsImpl.NativeUnlockDevices(1);
                    }
                } else if (peerId == callState.lastPeerId) {
                    callState.lastPeerId = -1;
                    ScreenCaptureRequest screenCap = callState.eventDispatcher;
                    if (screenCap != null) {
                        // Sharing is stopped before the listeners are removed. The frame sink is
                        // removed last, right before its field is cleared.
                        screenCap.stopSharing();
                        screenCap.removeListener(callState);
                        screenCap.removeListener(callState.streamMonitor);
                        callState.videoTrack = null;
                        screenCap.removeListener(callState.frameSink);
                        callState.frameSink = null;
                    }
                } else {
                    SparseArray peers = callState.videoTracksById;
                    PeerCallback peer = (PeerCallback) peers.get(peerId);
                    if (peer != null) {
                        ((CallPeer) peer).close();
                        peers.remove(peerId);
                    }
                }
                ((SparseArray) MediaRegistry.getInstance().videoTracks).remove(peerId);
                ((SparseArray) MediaRegistry.getInstance().peerStates).remove(peerId);
                // Registry cleanup and removeRemoteStream run for every id, whichever of the three
                // branches was taken.
                callState.removeRemoteStream(peerId);
                break;
            }

            // openScreenStream
            case 5: {
                PeerCallback peer = (PeerCallback) callState.videoTracksById.get(peerId);
                // A missing peer or a peer without a remote session is ignored.
                if (peer == null) break;

                RemoteSession session = ((CallPeer) peer).session;
                if (session != null) {
                    FrameInfo screenInfo = session.remoteFrame;
                    short screenId = screenInfo.id;
                    // Starting the session runs on the shared executor rather than on the calling
                    // thread. It uses the remote frame info and that frame's id.
                    ServiceExecutors.executor.execute(new SessionStartTask(session, screenInfo, screenId));
                }
                break;
            }

            // closeScreenStream
            case 6: {
                PeerCallback peer = (PeerCallback) callState.videoTracksById.get(peerId);
                if (peer == null) break;

                RemoteSession session = ((CallPeer) peer).session;
                if (session != null) {
                    short screenId = session.frameNumber;
                    // The reset uses the session's current frameNumber.
                    ServiceExecutors.executor.execute(new SessionResetTask(session, screenId));
                }
                break;
            }

            // startScreenSharing
            case 7: {
                ScreenCaptureRequest screenCap = callState.eventDispatcher;

                MediaProjectionManager projectionManager = (MediaProjectionManager) App.sActivity.getApplication()
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // Asks the system for screen capture permission with request code 9000. The
                // outcome is read below from App's pending result fields.
                App.startActivityOrDefer(projectionManager.createScreenCaptureIntent(), true, 9000);

                Intent intent = null;
                // Without RESULT_OK the intent stays null, and no capturer or service is set up.
                if (App.pendingResultCode == Activity.RESULT_OK)
                    intent = App.pendingResultIntent;

                if (intent != null) {
                    screenCap.capturer = new ScreenCapturerAndroid(intent, new ProjectionCallback());
                    // Create the SurfaceTextureHelper for capture.
                    SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                            ((EglBase) MediaRegistry.getInstance().eglBase).getEglBaseContext());
                    Context context = App.sActivity.getApplicationContext();
                    // The capturer runs on its own SurfaceTextureHelper thread, which shares the
                    // EGL context held in MediaRegistry.
                    screenCap.capturer.initialize(surfaceTextureHelper, context, new OnScreenCameraEvent(11, screenCap));

                    DisplayMetrics metrics = new DisplayMetrics();
                    Display display = App.sActivity.getWindowManager().getDefaultDisplay();
                    display.getMetrics(metrics);
                    int rotation = display.getRotation();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    // Swaps the dimensions for quarter-turn rotations. For example, metrics of
                    // 2340 by 1080 at ROTATION_90 give a capture size of 1080 wide and 2340 high.
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        int tempWidth = width;
                        width = height;
                        height = tempWidth;
                    }
                    screenCap.captureSize = new Size(width, height);
                    Intent serviceIntent = new Intent(context, VoIPScreenSharingService.class);

                    // BIND_AUTO_CREATE starts the screen sharing service if it is not already
                    // running. The connection is handled through screenCap.serviceConnection.
                    context.bindService(serviceIntent, screenCap.serviceConnection, Context.BIND_AUTO_CREATE);
                }

                break;
            }

            // stopScreenSharing
            case 8: {
                callState.eventDispatcher.stopSharing();
                break;
            }

            // mute
            case 9: {
                // A true flag means muted, so each track is enabled with the inverse. The camera
                // stream also stops or restarts the physical camera. The screen stream only
                // toggles its track.
                if (peerId == callState.peerId) {
                    callState.audioTrack.setEnabled(!audio);
                    if (callState.videoEnabled) {
                        callState.localVideoTrack.setEnabled(!video);
                        if (video) {
                            callState.stopCamera();
                            // While video is muted, pendingFrames is set to 2 and a frame is
                            // pushed now. updatePeersStats keeps pushing frames while the track is
                            // disabled and pendingFrames stays above 0.
                            callState.pendingFrames = 2;
                            callState.pushCapturedFrame();
                        } else {
                            int device = callState.cameraFacing;
                            // Device code 1 means no camera is selected, so unmuting leaves the
                            // camera off. The -1 stops the frame pushes in updatePeersStats.
                            if (device != 1) {
                                callState.pendingFrames = -1;
                                callState.startCamera(device);
                            }
                        }
                    }
                } else if (peerId == callState.lastPeerId) {
                    MediaStreamTrack screenTrack = callState.videoTrack;
                    if (screenTrack != null) {
                        screenTrack.setEnabled(!video);
                    }
                }

                // The mute event is dispatched for every peer id, even one matching neither local
                // stream.
                CallEvent2 muteEvent = new CallEvent2();
                muteEvent.type = 28;
                muteEvent.callId = peerId;
                muteEvent.audio = audio;
                muteEvent.video = video;
                callState.dispatch(muteEvent);
                break;
            }

            // setSDPOffer
            case 10: {
                PeerCallback callback = (PeerCallback) callState.videoTracksById.get(peerId);
                if (callback == null) {
                    break;
                }

                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
                CallPeer peer = (CallPeer) callback;
                SdpResultObserver observer = new SdpResultObserver(21);
                PeerConnection pc = peer.connection;
                // The remote offer is applied before the answer is requested on the same
                // connection.
                pc.setRemoteDescription(observer, sessionDescription);
                pc.createAnswer(new CreateOfferObserver(peer, 1), new MediaConstraints());
                break;
            }

            // setSDPAnswer
            case 11: {
                PeerCallback callback = (PeerCallback) callState.videoTracksById.get(peerId);
                if (callback == null) {
                    break;
                }

                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                CallPeer peer = (CallPeer) callback;
                SdpResultObserver observer = new SdpResultObserver(21);
                peer.connection.setRemoteDescription(observer, sessionDescription);
                break;
            }

            // setIceCandidate
            case 12: {
                PeerCallback callback = (PeerCallback) callState.videoTracksById.get(peerId);
                if (callback == null) {
                    break;
                }

                // The message's sdp field carries the candidate line. A missing sdpMid stays null,
                // and a missing index stays 0.
                IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
                ((CallPeer) callback).connection.addIceCandidate(candidate);
                break;
            }

            // setMediaInfo
            case 13: {
                PeerCallback callback = (PeerCallback) callState.videoTracksById.get(peerId);
                if (callback == null) {
                    break;
                }

                CallPeer peer = (CallPeer) callback;
                // Replaces the stored media info only when width, height and frameRate are all
                // nonzero. For example, 640, 480 and 0 is ignored. defaultProfile is not checked.
                if (fps.width != 0 && fps.height != 0 && fps.frameRate != 0) {
                    peer.mediaInfo = fps;
                }
                break;
            }

            // setMediaProfile
            case 14: {
                PeerCallback callback = (PeerCallback) callState.videoTracksById.get(peerId);
                if (callback == null) {
                    break;
                }

                CallPeer peer = (CallPeer) callback;
                // A message that lacks a profile key sets that direction to 3, the value for
                // "medium", rather than keeping the peer's current setting.
                peer.inVideoProfile = inVideoProfile;
                peer.outVideoProfile = outVideoProfile;
                peer.applyEncodingParams();
                break;
            }

            // shutdown
            case 15: {
                MediaRegistry registry = MediaRegistry.getInstance();
                ((SparseArray) registry.videoTracks).clear();
                ((SparseArray) registry.peerStates).clear();
                ((EglBase) registry.eglBase).release();
                registry.eglBase = null;

                SparseArray peers = callState.videoTracksById;
                // All peers are closed while iterating, and the map is cleared only afterward, so
                // the loop never removes entries from the array it is walking.
                for (int i = 0; i < peers.size(); i++) {
                    ((CallPeer) (PeerCallback) peers.get(peers.keyAt(i))).close();
                }
                peers.clear();

                CallEvent2 shutdownEvent = new CallEvent2();
                shutdownEvent.type = 34;
                callState.dispatch(shutdownEvent);
                break;
            }

            // setCaptureDevice
            case 16: {
                // A real camera change restarts the camera with the requested device code and
                // exits early. In every other case, including video being disabled,
                // requestCameraSwitch is called.
                if (callState.videoEnabled && callState.cameraFacing != captureDevice) {
                    callState.stopCamera();
                    callState.startCamera(captureDevice);
                    break;
                }
                callState.requestCameraSwitch();
                break;
            }

            // updatePeersStats
            case 18: {
                SparseArray peers = callState.videoTracksById;
                for (int i = 0; i < peers.size(); i++) {
                    CallPeer peer = (CallPeer) (PeerCallback) peers.get(peers.keyAt(i));
                    // Stats are requested from every open peer connection. Each StatsCallback is
                    // tied to its own peer.
                    StatsCallback statsCallback = new StatsCallback(14, peer);
                    peer.connection.getStats(statsCallback);
                }

                ScreenCaptureRequest screenCap = callState.eventDispatcher;
                if (screenCap != null) {
                    // lastRotation is -1 until a capture size exists. After that it tracks the
                    // current display rotation and is updated only when the rotation changes.
                    if (screenCap.captureSize == null) {
                        screenCap.lastRotation = -1;
                    } else {
                        int rotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
                        if (screenCap.lastRotation != rotation) {
                            screenCap.lastRotation = rotation;
                            int width = screenCap.captureSize.width;
                        }
                    }
                }

                if (callState.videoEnabled) {
                    MediaStreamTrack localVideo = callState.localVideoTrack;
                    // Pushes a captured frame only while the local video track exists, is
                    // disabled, and pendingFrames is above 0, which is the state the mute branch
                    // sets up.
                    if (localVideo != null && !localVideo.enabled() && callState.pendingFrames > 0) {
                        callState.pushCapturedFrame();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds one IceServerConfig per array entry that is a JSON object with all three keys: "url",
     * "username" and "password". Entries that are not objects, or that lack any key, are skipped
     * without an error, so an empty or fully invalid array gives an empty list.
     */
    public static ArrayList<IceServerConfig> parseIceServers(JSONArray array) {
        ArrayList<IceServerConfig> iceServers = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject description = array.optJSONObject(i);
            if (description == null) continue;

            if (description.has("url") && description.has("username") && description.has("password")) {
                IceServerConfig server = new IceServerConfig();
                server.url = description.optString("url");
                server.username = description.optString("username");
                server.password = description.optString("password");

                iceServers.add(server);
            }
        }

        return iceServers;
    }
}
