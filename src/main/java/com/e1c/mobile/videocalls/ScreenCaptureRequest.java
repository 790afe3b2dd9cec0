/*
 * Holds the capturer and size for one screen share; its serviceConnection starts capture once the
 * sharing service binds, and stopSharing stops and disposes the capturer, then unbinds.
 */
package com.e1c.mobile.videocalls;

import com.e1c.mobile.App;

import org.webrtc.Size;
import org.webrtc.VideoCapturer;

public final class ScreenCaptureRequest extends common.TaskBase {
    public final ServiceAction serviceConnection = new ServiceAction(0, this);
    public int lastRotation = -1;
    public Size captureSize;
    public VideoCapturer capturer;

    public ScreenCaptureRequest() {
        super(3);
    }

    public final void stopSharing() {
        if (capturer == null) {
            return;
        }

        try {
            capturer.stopCapture();
            capturer.dispose();
            capturer = null;
            // Not reached if stopCapture throws InterruptedException, and in that case capturer
            // stays set.
            App.sActivity.getApplicationContext().unbindService(serviceConnection);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
