/*
 * Handles the outcome of configuring a camera capture session for the given CameraNewImpl, with
 * mode choosing one of two setups. On success it stores the session on the camera, adjusts the
 * shared requestBuilder and starts a repeating request on the camera's backgroundHandler. It then
 * hands follow-up work to the activity's UI thread. On failure it ends the activity with an error.
 */
package com.e1c.mobile;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraNewImpl camera;
    public final int mode;

    public CameraSessionCallback(CameraNewImpl camera, int mode) {
        this.mode = mode;
        this.camera = camera;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {

        switch (mode)
        {
            case 0: {
                // A null cameraDevice means the session is neither stored nor started, and the
                // ready signal is not sent.
                if (camera.cameraDevice == null) {
                    return;
                }

                camera.captureSession = session;

                try {
                    // Continuous-picture autofocus is preferred. Plain auto focus is used only
                    // when autoFocusSupported is false but focusSupported is true. With neither,
                    // the AF mode in requestBuilder is left as it was.
                    if (camera.autoFocusSupported) {
                        camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    } else if (camera.focusSupported) {
                        camera.requestBuilder.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_AUTO);
                    }

                    camera.applyFlashMode(camera.requestBuilder);

                    // The request is built after the AF and flash settings, so they apply to every
                    // repeated frame. A CameraAccessException is only printed, and the ready step
                    // below still runs.
                    camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(),
                            camera.captureCallback, camera.backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                // Отправляем сигнал о готовности камеры, только один раз при первом захвате
                if (!camera.ready) {
                    camera.ready = true;

                    camera.activity.runOnUiThread(new CameraStartTask(camera, 0));
                }

                break;
            }
            default: {
                // Any mode other than 0 sets automatic control and repeats with no capture
                // callback. It then posts BackgroundTask 3 with this callback to the UI thread,
                // even when setRepeatingRequest failed.
                camera.captureSession = session;

                camera.requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                try {
                    camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(), null, camera.backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                camera.activity.runOnUiThread(new BackgroundTask(3, this));

                break;
            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        switch (mode)
        {
            case 0: {
                camera.activity.finishWithError("Configure Failed.");
                break;
            }
            default:
                camera.activity.finishWithError("Configure Failed.");
                break;
        }
    }
}
