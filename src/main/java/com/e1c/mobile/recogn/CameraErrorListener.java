/*
 * Camera error callback bound to a CameraController; onError returns without reading the error
 * code or touching the controller or the camera.
 */
package com.e1c.mobile.recogn;

import android.hardware.Camera;

/**
 * Error callback of the scanner's camera. Errors are ignored, as in the older camera code
 * (CameraImplOld): the preview simply stops.
 */
public final class CameraErrorListener implements Camera.ErrorCallback
{
    public final CameraController controller;

    public CameraErrorListener(CameraController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onError(int error, Camera camera)
    {
    }
}
