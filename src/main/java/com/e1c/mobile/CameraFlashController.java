/*
 * Controls the torch through the camera2 CameraManager. setTorch switches the flash on the first
 * listed camera, and isTorchAvailable reads the flash-available flag of camera "0". Errors are
 * printed and ignored, and false is the fallback answer.
 */
package com.e1c.mobile;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class CameraFlashController implements TorchControl
{

	@Override
	public final void setTorch(boolean enable)
	{
		CameraManager cmgr = (CameraManager)App.sActivity.getSystemService(Context.CAMERA_SERVICE);
		if (cmgr != null)
		{
			try
			{
				// An empty camera id list throws here and ends in the catch.
				cmgr.setTorchMode(cmgr.getCameraIdList()[0], enable);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final boolean isTorchAvailable()
	{
	
		try
		{
			CameraManager cmgr = (CameraManager)App.sActivity.getSystemService(Context.CAMERA_SERVICE);
			if (cmgr != null)
			{
				return cmgr.getCameraCharacteristics("0").get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

}
