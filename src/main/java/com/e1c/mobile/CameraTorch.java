/*
 * Switches the flash LED through the legacy Camera API. Turning it on opens the camera, sets torch
 * flash mode and starts a preview, and turning it off stops and releases the camera. Whether the
 * torch is on is tracked only by camera being non-null.
 */
package com.e1c.mobile;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class CameraTorch implements TorchControl {
	public Object camera;

	@Override
	public boolean isTorchAvailable() {
		return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	public void setTorch(boolean enabled) {
		if (enabled) {
			// The torch is already on, so returning here avoids opening the camera a second time.
			if (this.cam() != null) {
				return;
			}
			this.camera = Camera.open();
			Camera.Parameters parameters = this.cam().getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			this.cam().setParameters(parameters);
			try {
				// fake texture
				this.cam().setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.cam().startPreview();
			String manufacturer = Build.MANUFACTURER;
			if (manufacturer.contains("samsung") || manufacturer.contains("Samsung")) {
				this.cam().autoFocus(new AutoFocusListener());
			}
		} else {
			// Clearing the field after release lets the next setTorch(true) open a new camera.
			if (this.cam() != null) {
				this.cam().stopPreview();
				this.cam().release();
				this.camera = null;
			}
		}
	}

	public String getEntry(int index) {
		return (String) ((Object[]) camera)[index];
	}

	private Camera cam() {
		return (Camera)this.camera;
	}

}
