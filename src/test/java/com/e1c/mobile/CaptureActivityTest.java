package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest
{
	/** Launches App on a device with a back and a front camera (and a flash); camera2 lists them too when asked. */
	private static App launchWithCameras(boolean camera2)
	{
		App app = AppHarness.launch();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		for (int id = 0; id < 2; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
			if (camera2)
			{
				CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
				ShadowCameraCharacteristics shadow = Shadow.extract(cc);
				shadow.set(CameraCharacteristics.LENS_FACING, id == 0 ? CameraMetadata.LENS_FACING_BACK : CameraMetadata.LENS_FACING_FRONT);
				shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
				shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
				// Internal formats: 0x21 is JPEG (blob), 0x22 the preview and recorder surfaces.
				shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
						.addOutputSize(0x21, new Size(1600, 1200)).addOutputSize(0x22, new Size(1280, 960)).build());
				shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(id), cc);
			}
		}
		// The program picks its camera backend once; a new device gets a new choice.
		CaptureActivity.cameraImplClass = null;
		return app;
	}

	/** The capture screen that CaptureActivity.show asked App to start, created and resumed. */
	private static ActivityController<CaptureActivity> started(App app)
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
	}

	private static String resultCall(ActivityController<CaptureActivity> controller)
	{
		controller.pause().stop().destroy();
		List<String> calls = AppHarness.engineCalls("CaptureActivity.NativeOnResult(");
		assertEquals(1, calls.size());
		return calls.get(0);
	}

	@Test
	public void photoIsTakenAndReturnedToTheEngine()
	{
		App app = launchWithCameras(false);
		CaptureActivity.show(7, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, false, false);
		ActivityController<CaptureActivity> controller = started(app);
		CaptureActivity activity = controller.get();
		assertTrue(activity.cameraController instanceof CameraOldImpl);
		CameraOldImpl camera = (CameraOldImpl)activity.cameraController;
		AppHarness.waitFor(() -> activity.shutterButton != null);
		assertNotNull(activity.backButton);
		assertNotNull(activity.flashButton);

		// Flash: auto (2) → off (0), on the button and on the camera.
		activity.flashButton.performClick();
		assertEquals(0, activity.flashMode);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.camera.getParameters().getFlashMode());

		// Switch camera: the front one opens, the controls come back.
		activity.switchButton.performClick();
		AppHarness.waitFor(() -> activity.shutterButton != null);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, camera.cameraFacing);

		// Shutter: focus, then the picture; the review shows it while it is saved.
		activity.shutterButton.performClick();
		assertNull(activity.shutterButton);
		ShadowCamera shadowCamera = Shadow.extract(camera.camera);
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		shadowCamera.invokeAutoFocusCallback(true, camera.camera);
		AppHarness.waitFor(() -> activity.reviewLayout != null && activity.processor == null);
		assertNotNull(activity.photoView);
		assertTrue(shadowCamera.isReleased());
		String path = activity.outputPath;
		assertTrue(new File(path).isFile());

		activity.closeButton.performClick();
		assertTrue(activity.isFinishing());
		assertEquals("CaptureActivity.NativeOnResult(7, \"" + path + "\", \"image/jpeg\", 0, null)", resultCall(controller));
	}

	/**
	 * Hands the camera2 preview its surface as Android does. The preview then asks for its session
	 * with a null handler (Android's "this thread's looper"), which Robolectric's camera device
	 * can't post to: the test repeats that one call with the main looper's handler.
	 */
	private static void startPreview(CameraNewImpl camera) throws Exception
	{
		SurfaceTexture texture = new SurfaceTexture(0);
		camera.preview.setSurfaceTexture(texture);
		try
		{
			camera.preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
		}
		catch (NullPointerException robolectricNeedsAHandler)
		{
		}
		camera.cameraDevice.createCaptureSession(Arrays.asList(new Surface(texture), camera.imageReader.getSurface()),
				new CameraSessionCallback(camera, 0), new Handler(Looper.getMainLooper()));
	}

	@Test
	public void camera2PreviewFocusesAndSwitchesCameras() throws Exception
	{
		App app = launchWithCameras(true);
		CameraManager manager = app.getSystemService(CameraManager.class);
		new DeviceToolsManager().turnFlashlightOn(true);
		assertTrue(shadowOf(manager).getTorchMode("0"));
		CaptureActivity.show(7, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, true, false);
		// The torch goes off before the camera is taken.
		assertFalse(shadowOf(manager).getTorchMode("0"));
		ActivityController<CaptureActivity> controller = started(app);
		CaptureActivity activity = controller.get();
		assertTrue(activity.cameraController instanceof CameraNewImpl);
		CameraNewImpl camera = (CameraNewImpl)activity.cameraController;
		AppHarness.waitFor(() -> camera.cameraDevice != null);
		assertEquals(0, activity.rootLayout.indexOfChild(camera.preview));

		startPreview(camera);
		AppHarness.waitFor(() -> activity.shutterButton != null);
		assertEquals(new Size(1280, 960), camera.preview.getPreviewSize());

		// Flash off goes into the repeating request.
		activity.flashButton.performClick();
		assertEquals((Integer)CaptureRequest.FLASH_MODE_OFF, camera.requestBuilder.get(CaptureRequest.FLASH_MODE));

		// Switch camera: the front one opens and becomes the current camera.
		activity.switchButton.performClick();
		AppHarness.waitFor(() -> camera.cameraDevice != null && activity.shutterButton == null);
		assertEquals("1", camera.cameraDevice.getId());
		assertEquals("1", camera.cameraId);
		startPreview(camera);
		AppHarness.waitFor(() -> activity.shutterButton != null);

		// Shutter: focus is triggered; once the camera reports focus locked the still is taken.
		activity.shutterButton.performClick();
		assertEquals(1, camera.afTriggerState);
		camera.captureCallback.onCaptureCompleted(camera.captureSession, null, TotalCaptureResultBuilder.newBuilder()
				.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
				.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED).build());
		assertEquals(4, camera.afTriggerState);

		activity.onBackPressed();
		assertEquals("CaptureActivity.NativeOnResult(7, null, null, 1, null)", resultCall(controller));
	}
}
