/*
 * Camera2 capture callback whose completion handler ignores the result, for capture requests that
 * need a callback but no result handling.
 */
package com.e1c.mobile;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class EmptyCaptureCallback extends CameraCaptureSession.CaptureCallback
{
	@Override
	public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
	{
		// Результат захвата не обрабатывается.
	}
}
