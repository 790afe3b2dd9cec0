/*
 * Picks one torch controller on first use and keeps it for later calls. On API 23 and up it asks
 * CameraNewImpl.isCamera2ApiSupported through reflection and uses CameraFlashController when that
 * is true, otherwise CameraTorch. The constructor stores the newest instance in the static field,
 * and the public methods do nothing or report false without a usable torch.
 */
package com.e1c.mobile;

import android.os.Build;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

public class DeviceToolsManager {
	public TorchControl flashController;
	public static DeviceToolsManager instance = null;

	@Keep
	public DeviceToolsManager() {
		instance = this;
	}

	public final TorchControl getFlashController() {
		if (flashController != null) {
			return flashController;
		}
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				Method m = CameraNewImpl.class.getDeclaredMethod("isCamera2ApiSupported");
				Boolean camera2Supported = (Boolean)m.invoke(CameraNewImpl.class);
				if (camera2Supported) {
					flashController = new CameraFlashController();
				}
			}
			if (flashController == null) {
				flashController = new CameraTorch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Can still be null if construction threw; callers check for that.
		return flashController;
	}

	@Keep
	public boolean flashlightSupported() {
		TorchControl controller = getFlashController();
		return controller != null && controller.isTorchAvailable();
	}

	@Keep
	public void turnFlashlightOn(final boolean on) {
		final TorchControl controller = getFlashController();
		if (controller == null || !controller.isTorchAvailable()) {
			return;
		}
		controller.setTorch(on);
	}
}
