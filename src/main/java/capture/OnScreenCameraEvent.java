/*
 * Forwards WebRTC capturer events to the CaptureListeners registered on a TaskBase. Each callback
 * takes a snapshot of target.listeners under the target's monitor and then calls every listener
 * outside that lock. A listener added or removed during delivery therefore affects only later
 * events. The kind value is stored with the target but takes no part in the forwarding shown here.
 */
package capture;

import com.e1c.mobile.videocalls.CaptureListener;

import common.TaskBase;

import java.util.ArrayList;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

/**
 * Observer that a capturer is started with; kind 11 hands the screen capture's start, stop and
 * frames on to every listener of its target (the call's screen capture request).
 */
public final class OnScreenCameraEvent implements CapturerObserver {
    public final int kind;
    public final TaskBase target;

    public OnScreenCameraEvent(int kind, TaskBase target) {
        this.kind = kind;
        this.target = target;
    }

    /** The listeners are copied first, so one may be removed while the others are told. */
    private ArrayList<CaptureListener> listeners() {
        // The copy is consistent only if code that changes target.listeners also locks on the same
        // target object.
        synchronized (target) {
            return new ArrayList<>(target.listeners);
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // A capture that failed to start tells no one.
        if (!success) {
            return;
        }
        for (CaptureListener listener : listeners()) {
            listener.onStarted();
        }
    }

    @Override
    public void onCapturerStopped() {
        for (CaptureListener listener : listeners()) {
            listener.onStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Runs for every captured frame, so the listener list is copied once per frame, and all
        // listeners receive the same VideoFrame object in list order.
        for (CaptureListener listener : listeners()) {
            listener.onFrame(frame);
        }
    }
}
