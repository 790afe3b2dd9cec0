/*
 * Each of the three device callbacks releases camera.cameraLock, so the thread waiting in
 * openCamera goes on whatever the outcome. cameraDevice is set on open, and it is cleared on
 * disconnect or error after the device has been closed.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraDevice;

/**
 * Device callback of CameraNewImpl.openCamera: frees the open lock taken there and, once the device
 * is open, has the preview start its capture session on the UI thread.
 */
@SuppressLint("NewApi")
public final class CameraNewHolder extends CameraDevice.StateCallback {
    public final CameraNewImpl camera;

    public CameraNewHolder(CameraNewImpl camera) {
        this.camera = camera;
    }

    @Override
    public void onOpened(CameraDevice device) {
        camera.cameraDevice = device;
        camera.cameraLock.release();
        CameraNewPreview preview = camera.preview;
        if (preview != null) {
            // The surface may have been laid out before the device opened; clearing the size lets
            // layoutPreview run again and create the session now.
            preview.lastSize = null;
            // Work that needs the preview is posted to the UI thread only when a preview exists.
            camera.activity.runOnUiThread(new BackgroundTask(2, this));
        }
    }

    @Override
    public void onDisconnected(CameraDevice device) {
        camera.cameraLock.release();
        device.close();
        camera.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice device, int error) {
        camera.cameraLock.release();
        device.close();
        camera.cameraDevice = null;
        // After the device is closed, an error also ends the capture activity, with a null
        // message.
        camera.activity.finishWithError((String)null);
    }
}
