package com.e1c.mobile.recogn;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface that hands its holder to the controller's camera.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback { 
    
    public final CameraController controller;

    public CameraPreview(CameraController controller, CaptureActivity captureActivity) {
        super(captureActivity);
        
        this.controller = controller;
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Push buffers are needed for camera preview on old Android versions; newer versions
        // ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview. 
        try {
            // Errors are only logged, so the preview stays blank if the camera cannot attach.
            this.controller.camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }
}
