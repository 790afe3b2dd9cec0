/*
 * Drives the document scanner the way the engine would, for tests of CaptureActivity. A test calls
 * start to open the scanner from an engine activity, then shoot and recognise for each page, and
 * destroyed once the scanner has finished. HANDLE ties every engine call the scanner makes back to
 * this session. Engine traffic is read through AppHarness.engineCalls, which shoot, destroyed and
 * last filter by call prefix.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.e1c.mobile.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Test helper: starts the scanner as the engine does (CaptureActivity.showScanner from the
 * engine's activity) on a device with one back camera, takes shots as the camera hands them over,
 * and answers them as the engine does.
 */
final class ScannerHarness
{
	/** The engine's scanner object. */
	static final long HANDLE = 77L;
	/** Page contour that the engine finds on a shot, in picture pixels. */
	static final float[] CONTOUR = {60, 40, 260, 40, 260, 360, 20, 360};

	private ScannerHarness()
	{
	}

	/**
	 * Registers camera 0 as a back camera mounted at 90 degrees before showScanner runs, so the
	 * scanner finds a camera when it opens. showScanner only starts an activity from
	 * engineActivity. The intent it started is then replayed into a Robolectric controller, whose
	 * setup runs create, start and resume.
	 */
	static ActivityController<CaptureActivity> start(Activity engineActivity, boolean series, int checkingQuality)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		CaptureActivity.showScanner(engineActivity, HANDLE, "Point at a page", false, checkingQuality,
				new int[] {0, 2, 1}, series, true, 0, "Reshoot needed", "Filters", "Rotate", "Crop", "Auto on",
				"Auto off", "Reshoot", "Done", "Cancel", "Save", "None", "Text", "Text+image", "Complete",
				"%d of %d", "Edit", "Rescan", "Remove", "Order", "Yes", "No", "Rescan page?", "Remove page?",
				0xFF2196F3);
		Intent intent = shadowOf(engineActivity).getNextStartedActivity();
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
	}

	/** Shutter, end of the autofocus pass, the camera's picture; waits until the engine has it. */
	static void shoot(CaptureActivity scanner)
	{
		// The count is taken before the shot and compared after it, so a second shot waits for its
		// own processPhoto call instead of passing on the first one's.
		int before = AppHarness.engineCalls("CaptureActivity.processPhoto(").size();
		scanner.shutterButton.performClick();
		Camera camera = scanner.cameraController.camera;
		// The shadow camera never focuses by itself, so this call reports a successful focus on
		// the controller's camera.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		AppHarness.waitFor(() -> AppHarness.engineCalls("CaptureActivity.processPhoto(").size() > before);
	}

	/** The engine's answer to the last shot; it writes the page's document first. */
	static void recognise(CaptureActivity scanner, float quality)
	{
		// The document file must exist at the current item's path before the result arrives, so a
		// blank 120 by 160 picture is written there first.
		writeImage(scanner.currentItem.documentPath(), 120, 160);
		// The contour is cloned so the receiver gets its own array and CONTOUR stays the same for
		// later shots; the one quality value fills all five quality arguments.
		CaptureActivity.onResultShotRecognition(CONTOUR.clone(), 0, true, 0L, quality, quality, quality, quality,
				quality, "Blurred page", "Page ready");
		// Runs the work the result posted to the main thread before the test looks at the scanner.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android destroys the finished scanner; the engine hears of the scan's pages once. */
	static void destroyed(ActivityController<CaptureActivity> controller, int pages)
	{
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Exactly one completion call is expected, with handle 77, false, and an Item array whose
		// length is the page count, in the text form the engine-call log records.
		assertEquals(Collections.singletonList("CaptureActivity.NativeOnScanCompletion(77, false, "
				+ "<[Lcom.e1c.mobile.recogn.Gallery$Item; length " + pages + ">)"),
				AppHarness.engineCalls("CaptureActivity.NativeOnScanCompletion("));
	}

	static void writeImage(String path, int width, int height)
	{
		try
		{
			// A TYPE_INT_RGB image starts with every pixel zero, so the file is a black PNG of the
			// given size.
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(path));
		}
		catch (IOException e)
		{
			// Wrapping the checked exception lets callers, lambdas included, use this without
			// declaring IOException.
			throw new UncheckedIOException(e);
		}
	}

	static String last(String prefix)
	{
		java.util.List<String> calls = AppHarness.engineCalls(prefix);
		// Returns null when the engine saw no call with that prefix, otherwise the most recent
		// one.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
