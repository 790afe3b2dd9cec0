/*
 * Posted runnable whose mode selects one of two actions; the camera state it uses is read when the
 * task runs, not when it is posted.
 */
package com.e1c.mobile;

/**
 * Runnable for the Camera2 backend: mode 0 shows or hides the capture controls on the UI thread as
 * the camera becomes ready or is released; any other mode restarts autofocus after a focus lock.
 */
public final class CameraStartTask implements Runnable {
    public final CameraNewImpl camera;
    public final int mode;

    public CameraStartTask(CameraNewImpl camera, int mode) {
        this.camera = camera;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // camera.ready is read at run time, so the controls match the camera state at that
                // moment.
                camera.activity.setupControls(camera.ready);
                break;
            default:
                CameraNewImpl.triggerAutoFocus(camera);
                break;
        }
    }
}
