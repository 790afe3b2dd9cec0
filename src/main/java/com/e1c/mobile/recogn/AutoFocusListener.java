/*
 * Runs when the camera finishes an autofocus pass. It clears the controller's focusing flag, and
 * if a capture was requested it starts takePicture with a PictureTakenCallback bound to the same
 * controller.
 */
package com.e1c.mobile.recogn;

import android.hardware.Camera;

/**
 * End of an autofocus pass started by CameraController.startAutoFocus: when the pass was asked
 * for a shot, the picture is taken now.
 */
public final class AutoFocusListener implements Camera.AutoFocusCallback
{
    public final CameraController controller;

    public AutoFocusListener(CameraController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        // Cleared whatever success says, so a failed focus still counts as finished.
        controller.focusing = false;
        if (controller.captureRequested)
        {
            try
            {
                // The focus result is not checked, so a shot is taken even when success is false.
                camera.takePicture(null, null, new PictureTakenCallback(controller));
            }
            catch (RuntimeException e)
            {
                // The shot failed to start: preview frames and autofocus run again.
                e.printStackTrace();
                controller.captureRequested = false;
            }
        }
    }
}
