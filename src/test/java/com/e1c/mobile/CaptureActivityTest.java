/*
 * Exercises CaptureActivity's photo, video and audio screens on cameras emulated by Robolectric.
 * launchWithCameras declares camera features and registers two cameras with the old API, and with
 * camera2 as well when asked. The static CaptureActivity.show is called as the engine calls it and
 * asks App to start the screen. started builds the screen from that intent, and resultCall tears
 * it down and returns the single NativeOnResult call. Opening cameras and saving pictures happen
 * asynchronously, so the tests poll with AppHarness.waitFor on fields such as shutterButton that
 * appear or clear when a stage ends.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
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
		// Id 0 is registered as the back camera and id 1 as the front: CameraInfo.facing uses 0
		// for back and 1 for front, so the loop index serves as the facing value.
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
				// Reports FULL hardware level and an available flash, so the camera2 path has both
				// features to work with.
				shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
				shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
				// Internal formats: 0x21 is JPEG (blob), 0x22 the preview and recorder surfaces.
				shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
						.addOutputSize(0x21, new Size(1600, 1200)).addOutputSize(0x22, new Size(1280, 960)).build());
				// camera2 ids are the strings "0" and "1", matching the old API's numeric ids.
				shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(id), cc);
			}
		}
		// The program picks its camera backend once; a new device gets a new choice.
		CaptureActivity.cameraImplClass = null;
		// With camera2 false only the old API has cameras, and the tests then expect the choice to
		// be CameraOldImpl.
		return app;
	}

	/** The capture screen that CaptureActivity.show asked App to start, created and resumed. */
	private static ActivityController<CaptureActivity> started(App app)
	{
		// getNextStartedActivity consumes the recorded intent, so each call takes the next screen
		// that App started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the screen through create, start and resume, so its camera starts opening
		// as it would on a device.
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
	}

	private static String resultCall(ActivityController<CaptureActivity> controller)
	{
		// The result call is checked after the full teardown. Exactly one must exist; a second
		// would mean the result was reported twice.
		controller.pause().stop().destroy();
		List<String> calls = AppHarness.engineCalls("CaptureActivity.NativeOnResult(");
		assertEquals(1, calls.size());
		return calls.get(0);
	}

	/** The photo screen as the engine starts it (handle 7, back camera, JPEG quality 90, flash auto), with the old camera API. */
	private static ActivityController<CaptureActivity> oldCameraPhotoScreen(boolean autoRotate)
	{
		App app = launchWithCameras(false);
		// The tests show that the second argument picks the screen: 0 photo, 1 audio, 2 video.
		// autoRotate is passed as the seventeenth argument.
		CaptureActivity.show(7, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, autoRotate, false);
		ActivityController<CaptureActivity> controller = started(app);
		assertTrue(controller.get().cameraController instanceof CameraOldImpl);
		// The controls are built only once the camera has opened; a non-null shutter button marks
		// the screen as ready.
		AppHarness.waitFor(() -> controller.get().shutterButton != null);
		return controller;
	}

	@Test
	public void photoIsTakenAndReturnedToTheEngine()
	{
		ActivityController<CaptureActivity> controller = oldCameraPhotoScreen(false);
		CaptureActivity activity = controller.get();
		CameraOldImpl camera = (CameraOldImpl)activity.cameraController;
		assertNotNull(activity.backButton);
		assertNotNull(activity.flashButton);

		// Flash: auto (2) → off (0), on the button and on the camera.
		activity.flashButton.performClick();
		assertEquals(0, activity.flashMode);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.camera.getParameters().getFlashMode());

		// Switch camera: the front one opens, the controls come back.
		activity.switchButton.performClick();
		AppHarness.waitFor(() -> activity.shutterButton != null);
		// The switch reopens with id 1, and the controller records facing 1, the front camera.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, camera.cameraFacing);

		// Shutter: focus, then the picture; the review shows it while it is saved.
		activity.shutterButton.performClick();
		// The shutter button is removed as soon as it is pressed. The picture is taken only after
		// the auto-focus callback below reports.
		assertNull(activity.shutterButton);
		ShadowCamera shadowCamera = Shadow.extract(camera.camera);
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		shadowCamera.invokeAutoFocusCallback(true, camera.camera);
		// The review is up and processor is back to null once the photo has been saved to
		// outputPath.
		AppHarness.waitFor(() -> activity.reviewLayout != null && activity.processor == null);
		assertNotNull(activity.photoView);
		// The camera is released while the review is shown.
		assertTrue(shadowCamera.isReleased());
		String path = activity.outputPath;
		assertTrue(new File(path).isFile());

		activity.closeButton.performClick();
		assertTrue(activity.isFinishing());
		// The result carries handle 7, the saved path, the MIME type, code 0 and a null last
		// argument.
		assertEquals("CaptureActivity.NativeOnResult(7, \"" + path + "\", \"image/jpeg\", 0, null)", resultCall(controller));
	}

	@Test
	public void photoIsSavedTurnedAsTheDeviceIsHeld()
	{
		ActivityController<CaptureActivity> controller = oldCameraPhotoScreen(true);
		CaptureActivity activity = controller.get();
		CameraOldImpl camera = (CameraOldImpl)activity.cameraController;
		// A 40×20 landscape picture is used so that a quarter turn shows as the width and height
		// swapping to 20×40 in the saved file.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		// The back camera's sensor lies across a portrait screen held upright: a quarter turn.
		camera.onPictureTaken(jpeg.toByteArray(), camera.camera);
		AppHarness.waitFor(() -> activity.reviewLayout != null && activity.processor == null);
		// reviewLayout.offset holds the applied turn in degrees.
		assertEquals(90f, activity.reviewLayout.offset, 0f);
		Bitmap saved = BitmapFactory.decodeFile(activity.outputPath);
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());

		// Back from the review: the camera opens again for another picture.
		activity.backButton.performClick();
		assertNull(activity.reviewLayout);
		AppHarness.waitFor(() -> activity.shutterButton != null);
		// cameraActive is true again once the camera has reopened for the next picture.
		assertTrue(activity.cameraActive);

		// The front camera's picture is saved mirrored as well as turned.
		activity.switchButton.performClick();
		AppHarness.waitFor(() -> activity.shutterButton != null);
		camera.onPictureTaken(jpeg.toByteArray(), camera.camera);
		float[] m = new float[9];
		// This is read right after the callback without waiting, while processor is still set. Its
		// matrix holds the transform applied to the saved picture.
		activity.processor.transform.matrix.getValues(m);
		// m[0]*m[4] - m[1]*m[3] is the determinant of the matrix's 2×2 linear part. A turn alone
		// keeps it positive, and a mirror flips its sign; for example, a flip combined with a
		// quarter turn gives [[0,1],[1,0]], whose determinant is -1.
		assertTrue(m[0] * m[4] - m[1] * m[3] < 0);
		// Only torn down, since this test does not check the result.
		controller.pause().stop().destroy();
	}

	@Test
	public void oldCameraTorchGoesOffWhenTheCaptureScreenOpens()
	{
		App app = launchWithCameras(false);
		// With the old API the flashlight holds a Camera in torch mode with its preview running.
		new DeviceToolsManager().turnFlashlightOn(true);
		CameraTorch torch = (CameraTorch)DeviceToolsManager.instance.flashController;
		Camera camera = (Camera)torch.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(Shadow.<ShadowCamera>extract(camera).isPreviewing());
		CaptureActivity.show(7, 2, 0, 0, 0, 0, false, 0, null, null, 0, false, 0, 0, false, false, false, false);
		// show() alone, before the screen is even started, has already taken the camera from the
		// torch and released it, so the capture screen can open it.
		assertNull(torch.camera);
		assertTrue(Shadow.<ShadowCamera>extract(camera).isReleased());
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
			// The null handler makes this call throw inside Robolectric. Only that exception is
			// swallowed, and the session is then created by hand below with the same two outputs.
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
		// Through camera2 the flashlight uses the torch mode of camera "0".
		assertTrue(shadowOf(manager).getTorchMode("0"));
		CaptureActivity.show(7, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, true, false);
		// The torch goes off before the camera is taken.
		assertFalse(shadowOf(manager).getTorchMode("0"));
		ActivityController<CaptureActivity> controller = started(app);
		CaptureActivity activity = controller.get();
		assertTrue(activity.cameraController instanceof CameraNewImpl);
		CameraNewImpl camera = (CameraNewImpl)activity.cameraController;
		// The camera device opens asynchronously, so the test waits before touching the preview.
		AppHarness.waitFor(() -> camera.cameraDevice != null);
		// The preview sits at index 0 of the root layout, so the controls added later draw above
		// it.
		assertEquals(0, activity.rootLayout.indexOfChild(camera.preview));

		startPreview(camera);
		AppHarness.waitFor(() -> activity.shutterButton != null);
		// The only size registered for the preview format is 1280×960, so that is the size picked.
		assertEquals(new Size(1280, 960), camera.preview.getPreviewSize());

		// Flash off goes into the repeating request.
		activity.flashButton.performClick();
		// Changing the flash rebuilds the repeating request, so the new mode shows in
		// requestBuilder.
		assertEquals((Integer)CaptureRequest.FLASH_MODE_OFF, camera.requestBuilder.get(CaptureRequest.FLASH_MODE));

		// Switch camera: the front one opens and becomes the current camera.
		activity.switchButton.performClick();
		// The test waits for the new device to open and for the controls to be removed; they
		// return only once the new preview session has started.
		AppHarness.waitFor(() -> camera.cameraDevice != null && activity.shutterButton == null);
		assertEquals("1", camera.cameraDevice.getId());
		assertEquals("1", camera.cameraId);
		startPreview(camera);
		AppHarness.waitFor(() -> activity.shutterButton != null);

		// Shutter: focus is triggered; once the camera reports focus locked the still is taken.
		activity.shutterButton.performClick();
		// afTriggerState is 1 after the shutter press. After a result that reports focus locked
		// and exposure converged it moves to 4, the state in which the still is taken.
		assertEquals(1, camera.afTriggerState);
		camera.captureCallback.onCaptureCompleted(camera.captureSession, null, TotalCaptureResultBuilder.newBuilder()
				.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
				.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED).build());
		assertEquals(4, camera.afTriggerState);

		activity.onBackPressed();
		// Going back reports code 1 with no path and no MIME type.
		assertEquals("CaptureActivity.NativeOnResult(7, null, null, 1, null)", resultCall(controller));
	}

	@Test
	public void videoIsRecordedReviewedAndReturned() throws Exception
	{
		App app = launchWithCameras(false);
		// Registers a QUALITY_HIGH profile for camera 0 (MPEG-4, H.264, 640×480 at 30 fps, AAC),
		// which the recorder can be configured from.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
						MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		CaptureActivity.show(7, 2, 0, 0, 0, 0, false, 0, null, null, 0, false, 0, 0, false, false, false, false);
		ActivityController<CaptureActivity> controller = started(app);
		CaptureActivity activity = controller.get();
		AppHarness.waitFor(() -> activity.shutterButton != null);
		// The video screen shows a timer and has no flash button.
		assertNotNull(activity.timer);
		assertNull(activity.flashButton);

		// Orientation: once the device has held a new quarter turn for 150 ms, the controls move.
		int base = CaptureActivity.baseOrientation;
		activity.orientationListener.onOrientationChanged(180);
		assertEquals(base, CaptureActivity.baseOrientation);
		Thread.sleep(200);
		activity.orientationListener.onOrientationChanged(180);
		assertEquals(180, CaptureActivity.baseOrientation);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams)activity.shutterButton.getLayoutParams()).gravity);
		assertNotNull(activity.shutterButton.getAnimation());

		// Record, then stop: the recorder writes to the cache file that becomes the result.
		activity.shutterButton.performClick();
		ShadowMediaRecorder recorder = Shadow.extract(activity.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
		assertTrue(activity.outputPath.endsWith(".mp4"));
		String path = activity.outputPath;
		activity.shutterButton.performClick();
		assertNull(activity.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		// Review: the video view gets its surface, the player shows the length and plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		TextureView video = (TextureView)activity.reviewLayout.getChildAt(0);
		// Firing the listener gives the player its surface, which starts the preparation.
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		AppHarness.waitFor(() -> "00:05".equals(activity.totalText.getText().toString()));
		activity.playButton.performClick();
		assertTrue(activity.player.isPlaying());

		activity.closeButton.performClick();
		assertEquals("CaptureActivity.NativeOnResult(7, \"" + path + "\", \"video/mp4\", 0, null)", resultCall(controller));
	}

	@Test
	public void audioScreenAsksTheEngineForItsRecorder()
	{
		App app = AppHarness.launch();
		// Opens the audio screen with the output path and the numbers 44100 and 96000. It has an
		// icon and no camera controller.
		CaptureActivity.show(7, 1, 0, 0, 0, 0, false, 0, null, app.getCacheDir() + "/a.m4a", 0, false, 44100, 96000,
				false, false, false, false);
		ActivityController<CaptureActivity> controller = started(app);
		CaptureActivity activity = controller.get();
		assertNotNull(activity.iconView);
		assertNull(activity.cameraController);
		activity.shutterButton.performClick();
		// The engine stand-in has no multimedia tools to hand over: the screen closes with code 5.
		assertEquals(1, AppHarness.engineCalls("CaptureActivity.NativeGetMultimediaToolsImpl(7)").size());
		assertTrue(activity.isFinishing());
		assertEquals("CaptureActivity.NativeOnResult(7, null, null, 5, null)", resultCall(controller));
	}
}
