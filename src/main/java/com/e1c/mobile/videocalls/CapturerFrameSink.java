/*
 * Relays capture events and frames to the WebRTC video source's capturer observer, so whatever
 * drives this listener feeds that source directly.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public final class CapturerFrameSink implements CaptureListener {

    public final VideoSource videoSource;

    public CapturerFrameSink(VideoSource source) {
        this.videoSource = source;
    }

    @Override
    public final void onStopped() {
        this.videoSource.getCapturerObserver().onCapturerStopped();
    }

    @Override
    public final void onStarted() {
        // Passing true tells the observer that capture started successfully.
        this.videoSource.getCapturerObserver().onCapturerStarted(true);
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        this.videoSource.getCapturerObserver().onFrameCaptured(frame);
    }
}
