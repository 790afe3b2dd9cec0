/*
 * Watches the display rotation on every global layout of the capture screen. lastOrientation holds
 * the last rotation seen, and -1 means none yet. A later change reopens the camera unless it is
 * inactive, recording or missing.
 */
package com.e1c.mobile;

import android.view.ViewTreeObserver;

/**
 * Layout listener of the capture screen (API 24 and up, where a window in multi-window mode may
 * turn although the screen asks for portrait): when the display rotation differs from the one last
 * seen, a running camera is reopened so that its preview is sized for the new window.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final CaptureActivity activity;

	public LayoutListener(CaptureActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout()
	{
		CaptureActivity activity = this.activity;
		// getRotation returns one of the four Surface.ROTATION values, so it never equals -1.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		if (activity.lastOrientation != rotation)
		{
			// The first layout only records the rotation; a video being recorded keeps its camera.
			boolean turned = activity.lastOrientation != -1;
			activity.lastOrientation = rotation;
			// Example: lastOrientation 0 changes to ROTATION_90 with an idle active camera, so
			// onPause then onResume run. While recording, only lastOrientation is updated, and a
			// later turn is compared with the new value.
			if (turned && activity.cameraActive && !activity.recording && activity.cameraController != null)
			{
				activity.cameraController.onPause();
				activity.cameraController.onResume();
			}
		}
	}
}
