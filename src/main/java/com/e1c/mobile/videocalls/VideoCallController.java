/*
 * The constructor initializes WebRTC, builds the factory around the shared EglBase and sets the
 * initial state; createTracks then locks the devices and creates the audio track and an optional
 * video track, once. startCamera and stopCamera keep capturing, cameraFacing, cameraCapturer and
 * surfaceTextureHelper in step. Every event for the consumer is a CallEvent2 told apart by its
 * type field: 21 from addRemoteStream, 22 from removeRemoteStream, 24 for the capture state, 32
 * for resolution and 35 for facing. All of them go through dispatch. Remote video tracks are kept
 * in MediaRegistry's shared SparseArray, keyed by peer id.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import com.e1c.mobile.App;
import com.e1c.mobile.MultimediaToolsImpl;

import app.appset.MediaRegistry;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.JavaI420Buffer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Builds the WebRTC factory and local tracks, and hands call events to a consumer through
 * commandQueue, with commandSignal released once per queued event.
 */
public final class VideoCallController implements CaptureListener {

    public final PeerConnectionFactory peerConnectionFactory;
    public final EglBase eglBase;
    /**
     * Holds one permit for each queued event, plus the initial one.
     */
    public final Semaphore commandSignal;
    /**
     * Raw list of CallEvent2 objects; dispatch adds to it while holding the list's own monitor.
     */
    public final LinkedList commandQueue;
    public final ScreenCaptureRequest eventDispatcher;
    public final FrameSource streamMonitor;
    public final SparseArray videoTracksById;
    /**
     * Set once by createTracks and never reset in this class.
     */
    public boolean started;
    /**
     * Sent as callId in capture and facing events; while it is -1, facing events are suppressed.
     */
    public int peerId;
    public CameraVideoCapturer cameraCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    public VideoSource videoSource;
    public CapturerFrameSink frameSink;
    /**
     * Null until the first startCamera call that gets past its checks.
     */
    public Size captureSize;
    public int captureFps;
    public boolean videoEnabled;
    public int lastPeerId;
    /**
     * 1 is the reset value; startCamera stores 2 or 3 only when a matching camera was found.
     */
    public int cameraFacing;
    public boolean capturing;
    public int pendingFrames;
    public AudioTrack audioTrack;
    public VideoTrack videoTrack;
    public VideoTrack localVideoTrack;

    public VideoCallController () {
        // App.sActivity must already exist, since its application context is used to initialize
        // WebRTC.
        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions.builder(App.sActivity.getApplicationContext()).createInitializationOptions();
        PeerConnectionFactory.initialize(options);
        // The EGL context comes from MediaRegistry, and the encoder, the decoder and the capture
        // helper in startCamera all use it.
        EglBase eglBase = (EglBase) MediaRegistry.getInstance().eglBase;
        this.eglBase = eglBase;
        // The two true flags are the Intel VP8 and H.264 high-profile options of
        // DefaultVideoEncoderFactory.
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        this.peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .createPeerConnectionFactory();
        // Starts with one permit, so a consumer that acquires once per event gets one extra pass
        // before the first event arrives.
        this.commandSignal = new Semaphore(1);
        this.commandQueue = new LinkedList();
        this.eventDispatcher = new ScreenCaptureRequest();
        this.streamMonitor = new FrameSource();
        this.videoTracksById = new SparseArray();
        this.started = false;
        this.videoEnabled = false;
        // -1 means no peer yet; requestCameraSwitch does nothing while peerId is -1.
        this.peerId = -1;
        this.lastPeerId = -1;
        this.cameraFacing = 1;
        this.capturing = false;
        // pushCapturedFrame lowers this by one per frame, so starting at -1 it goes negative
        // unless it is set beforehand.
        this.pendingFrames = -1;
        this.audioTrack = null;
        this.localVideoTrack = null;
    }

    @Override
    public final void onStopped() {
        CallEvent2 event = new CallEvent2();
        // Type 24 carries the capture state in enabled: false here, true in onStarted.
        event.type = 24;
        event.callId = this.peerId;
        event.enabled = false;
        dispatch(event);
    }

    @Override
    public final void onStarted() {
        CallEvent2 event = new CallEvent2();
        event.type = 24;
        event.callId = this.peerId;
        event.enabled = true;
        dispatch(event);
    }

    /**
     * Runs at most once: started is set before the device locks, so a failed audio lock is never
     * retried.
     */
    public final void createTracks () {
        if (this.started)
            return;

        this.started = true;

        // Without the audio lock no tracks are made and VoIPService is not notified, so audioTrack
        // stays null.
        boolean audioLocked = MultimediaToolsImpl.NativeTryLockDevices(1, 1);
        if (!audioLocked) {
            return;
        }

        MediaConstraints audioConstraints = new MediaConstraints();
        // These are optional constraints for audio processing, which the engine is free to ignore.
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));

        AudioSource audioSource = this.peerConnectionFactory.createAudioSource(audioConstraints);
        // The track ids audio and video are fixed, and createTracks runs only once, so one
        // controller makes at most one track of each kind.
        AudioTrack audioTrack = this.peerConnectionFactory.createAudioTrack("audio", audioSource);
        this.audioTrack = audioTrack;

        // Video is optional; if this lock fails, videoSource stays null, startCamera does nothing
        // and pushCapturedFrame would throw on it.
        this.videoEnabled = MultimediaToolsImpl.NativeTryLockDevices(2, 1);
        if (this.videoEnabled) {
            this.videoSource = this.peerConnectionFactory.createVideoSource(false);
            this.localVideoTrack = this.peerConnectionFactory.createVideoTrack("video", this.videoSource);
        }

        // The service is told only after the tracks exist, including when the video lock failed.
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null) {
            s.onRtcStreamCreated();
        }
    }

    /**
     * Add and release happen under the queue lock so a consumer woken by the permit always finds
     * the event already queued.
     */
    public final void dispatch(CallEvent2 event) {
        synchronized(this.commandQueue) {
            this.commandQueue.add(event);
            this.commandSignal.release();
        }
    }

    /**
     * Reports the current facing as sizeX in a type 35 event; startCamera calls this after
     * resetting the facing to 1.
     */
    public final void requestCameraSwitch() {
        if (this.peerId == -1) {
            return;
        }

        CallEvent2 event = new CallEvent2();
        event.type = 35;
        event.callId = this.peerId;
        // sizeX is used to carry the facing value.
        event.sizeX = this.cameraFacing;
        dispatch(event);
    }

    /**
     * rotation and sizeY start at 2 and become 5 when the stream has a video or an audio track;
     * only the first video track is registered.
     */
    public final void addRemoteStream(int peerId, MediaStream mediaStream, int width, int height) {
        CallEvent2 event = new CallEvent2();
        event.type = 21;
        event.callId = peerId;
        event.rotation = 2;
        event.sizeY = 2;

        if (mediaStream != null) {
            if (mediaStream.videoTracks != null && !mediaStream.videoTracks.isEmpty()) {
                // timestamp carries the peer id, the key under which the track is registered; put
                // replaces any track already registered for that peer.
                event.timestamp = peerId;
                ((SparseArray) MediaRegistry.getInstance().videoTracks).put(peerId, mediaStream.videoTracks.get(0));

                event.rotation = 5;
                // Without video the width and height arguments are not used. Example: a stream
                // with video and audio gives rotation 5 and sizeY 5, while audio alone gives
                // rotation 2 and sizeY 5.
                event.bounds.width = width;
                event.bounds.height = height;
            }

            if (mediaStream.audioTracks != null && !mediaStream.audioTracks.isEmpty()) {
                event.sizeY = 5; // audio flag
            }
        }

        this.dispatch(event);
    }

    /**
     * Drops the peer's video track and capture sink from the registry before the type 22 event is
     * queued.
     */
    public final void removeRemoteStream(int peerId) {
        CallEvent2 event = new CallEvent2();
        event.type = 22;
        event.callId = peerId;

        ((SparseArray) MediaRegistry.getInstance().videoTracks).remove(peerId);
        ((SparseArray) MediaRegistry.getInstance().peerStates).remove(peerId);

        // SparseArray.remove ignores a missing key, so an unknown peer still gets its type 22
        // event.
        dispatch(event);
    }

    /**
     * Queues a type 32 event with the peer's newly decoded resolution, and the frame rate and
     * default-profile flag of its media info.
     */
    public final void onResolutionChanged(int peerId, FrameStats mediaInfo, int width, int height) {
        CallEvent2 event = new CallEvent2();
        event.type = 32;
        event.callId = peerId;
        event.bounds.width = width;
        event.bounds.height = height;
        // mediaInfo is dereferenced here, so it must not be null.
        event.bounds.frameRate = mediaInfo.frameRate;
        event.bounds.defaultProfile = mediaInfo.defaultProfile;
        dispatch(event);
    }

    // Feeds an empty frame of the capture size into the video source
    public final void pushCapturedFrame() {
        // Needs captureSize, which only startCamera sets, and a videoSource, which exists only
        // when video was locked.
        Size size = this.captureSize;
        // A new I420 buffer on every call: 720x720 gives a 720x720 luma plane and two 360x360
        // chroma planes.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(size.width, size.height);
        // Rotation 0 and timestamp 0, so every pushed frame carries the same timestamp.
        VideoFrame frame = new VideoFrame(buffer, 0, 0L);

        this.videoSource.getCapturerObserver().onFrameCaptured(frame);
        // Releasing drops this method's reference once the observer has returned; an observer that
        // keeps the frame holds its own reference.
        frame.release();

        this.pendingFrames -= 1;
    }

    public final void startCamera(int facing) {
        // Skips only when already capturing with the same facing; otherwise the old capturer is
        // stopped before a new one is made.
        if (this.capturing && facing == this.cameraFacing) {
            return;
        }

        // No video source means createTracks has not run or its video lock failed.
        if (this.videoSource == null) {
            return;
        }

        // stopCamera returns at once when nothing is capturing.
        this.stopCamera();

        // 720x720 at 30 fps, used both for the camera request and to adapt the source output
        // format.
        this.captureSize = new Size(720, 720);
        this.captureFps = 30;

        // A new helper with its own capture thread on every start; it is kept only when a capturer
        // is found and disposed otherwise.
        SurfaceTextureHelper surfaceHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBase.getEglBaseContext());
        // false selects byte-buffer capture instead of texture capture.
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        String[] deviceNames = enumerator.getDeviceNames();
        CameraVideoCapturer cameraVideoCapturer = null;

        for (String deviceName : deviceNames) {
            boolean isFrontFacing = enumerator.isFrontFacing(deviceName);
            boolean isBackFacing = enumerator.isBackFacing(deviceName);

            // facing 2 selects a front camera and 3 a back camera; any other value matches no
            // device and falls to the reset branch.
            if ((isFrontFacing && facing == 2) || (isBackFacing && facing == 3)) {
                FirstFrameObserver observer = new FirstFrameObserver(this);
                cameraVideoCapturer = enumerator.createCapturer(deviceName, observer);
                break;
            }
        }

        this.cameraCapturer = cameraVideoCapturer;

        if (this.cameraCapturer != null) {
            // Frames go straight into the video source's capturer observer.
            this.cameraCapturer.initialize(surfaceHelper, App.sActivity.getApplicationContext(), this.videoSource.getCapturerObserver());
            this.cameraCapturer.startCapture(this.captureSize.width, this.captureSize.height, this.captureFps);
            // The source scales or crops frames to 720x720 at up to 30 fps, whatever the camera
            // delivers.
            this.videoSource.adaptOutputFormat(this.captureSize.width, this.captureSize.height, this.captureFps);
            // Facing, helper and capturing are recorded only after the start calls return.
            this.cameraFacing = facing;
            this.surfaceTextureHelper = surfaceHelper;
            this.capturing = true;
        } else {
            // no camera with the requested facing: reset the facing and report it
            surfaceHelper.dispose();
            this.cameraFacing = 1;
            // With the facing reset to 1, the event reports 1; with no peer yet, nothing is sent.
            this.requestCameraSwitch();
        }
    }

    public final void stopCamera() {
        if (!this.capturing) {
            return;
        }

        // The InterruptedException is dropped, and capturing becomes false anyway, so a failed
        // stop still allows a restart.
        try {
            this.cameraCapturer.stopCapture();
            this.cameraCapturer.dispose();
            this.cameraCapturer = null;
            // The capturer is stopped before the helper is disposed, because it delivers frames
            // through that helper's surface.
            if (this.surfaceTextureHelper != null) {
                this.surfaceTextureHelper.dispose();
                this.surfaceTextureHelper = null;
            }
        } catch (InterruptedException e) {
        }

        this.capturing = false;
    }

    /**
     * Frames that come through CaptureListener are ignored here.
     */
    @Override
    public final void onFrame(VideoFrame frame) {
    }
}
