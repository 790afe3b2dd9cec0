/*
 * Checks DeviceToolsManager's flashlight against a shadowed camera, and the MIUI and app-op checks
 * of SystemUtils against shadowed system properties and AppOpsManager.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device tools job: the flashlight, and the system checks of SystemUtils. */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsManagerTest
{
	private App app;

	@Before
	public void setUp()
	{
		app = AppHarness.launch();
	}

	@Test
	public void flashlightFollowsTheCamera()
	{
		// No camera: the legacy torch finds no flash and turns nothing on.
		assertFalse(new DeviceToolsManager().flashlightSupported());

		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		// The camera and its flash unit are described before the camera is added, and a new
		// DeviceToolsManager is made only after that.
		shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3);
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		CameraManager cameras = (CameraManager)app.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", characteristics);

		DeviceToolsManager tools = new DeviceToolsManager();
		assertTrue(tools.flashlightSupported());
		tools.turnFlashlightOn(true);
		// The torch mode of camera "0" follows each turnFlashlightOn call.
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		tools.turnFlashlightOn(false);
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}

	@Test
	public void miuiAndAppOpsChecks()
	{
		// Without the property set, the device is not taken for MIUI.
		assertFalse(SystemUtils.isMiui());
		// Once a version name is set under this property, isMiui returns true.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		assertTrue(SystemUtils.isMiui());

		AppOpsManager appOps = (AppOpsManager)app.getSystemService(Context.APP_OPS_SERVICE);
		// Only the camera op is set to ignored for this app's uid and package, so record audio
		// keeps its default and still passes.
		shadowOf(appOps).setMode(AppOpsManager.OP_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(SystemUtils.checkAppOp(app, AppOpsManager.OP_CAMERA));
		assertTrue(SystemUtils.checkAppOp(app, AppOpsManager.OP_RECORD_AUDIO));
	}
}
