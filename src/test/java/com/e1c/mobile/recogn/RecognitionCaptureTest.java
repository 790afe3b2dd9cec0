/*
 * Covers CaptureActivity's single-page capture. The camera preview goes to the engine, and the
 * engine's contour and messages are drawn back. Further tests cover manual and automatic shots,
 * the review's reshoot and warning rules, the crop view, and the size choices of CameraController
 * and PictureSizeComparator. ScannerHarness starts the scanner, whose engine calls all carry 77
 * first, shoots, and answers recognition with a quality value. The engine's answers are static
 * CaptureActivity methods that the tests call directly.
 */
package com.e1c.mobile.recogn;

import static com.e1c.mobile.recogn.ScannerHarness.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.TextView;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognitionCaptureTest
{
	@Test
	public void engineStartsTheScannerAndGetsTheShotBack()
	{
		App app = AppHarness.launch();
		ActivityController<CaptureActivity> controller = ScannerHarness.start(app, false, 0);
		CaptureActivity scanner = controller.get();
		// The scanner opens in mode 1 on the camera, with the preview already running.
		assertEquals(1, scanner.mode);
		Camera camera = scanner.cameraController.camera;
		assertTrue(shadowOf(camera).isPreviewing());

		// a preview frame goes to the engine with its sides as the portrait screen shows them
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertTrue(last("CaptureActivity.processPreview(").startsWith("CaptureActivity.processPreview(77, <[B"));
		assertTrue(last("CaptureActivity.processPreview(").endsWith(", 240, 320)"));
		// Auto capture starts off, and the notification says so.
		assertEquals("Auto off",
				((TextView) scanner.notificationView.findViewById(R.id.recogn_notification_text)).getText().toString());

		// the engine's answer: the page's contour over the preview, in the colour it gives
		CaptureActivity.onResultPreviewRecognition(new float[] {10, 10, 300, 10, 300, 230, 10, 230}, 0xFF00FF00,
				new float[] {0, 0, 240, 0, 240, 320, 0, 320}, false, "Hold still", "Page found", 8F);
		assertEquals(0xFF00FF00, scanner.boxOverlay.currentPaint.getColor());
		assertEquals(8, scanner.boxOverlay.currentPoints.length);
		assertEquals(8, scanner.boxOverlay.sightPoints.length);
		assertEquals("Page found", scanner.messageView.getText().toString());

		ScannerHarness.shoot(scanner);
		Gallery.Item page = scanner.currentItem;
		assertTrue(new File(page.photoPath()).exists());
		// The photo is on disk before processPhoto is sent with the page's base path.
		assertEquals("CaptureActivity.processPhoto(77, \"" + page.basePath + "\", 1, 0, 0)",
				last("CaptureActivity.processPhoto("));

		ScannerHarness.recognise(scanner, 8F);
		// At quality 8 the review opens as Edit with a Done button.
		assertEquals(2, scanner.mode);
		assertEquals("Edit", scanner.topLabel.getText().toString());
		assertEquals("Done", scanner.rightButton.getText().toString());

		scanner.rightButton.performClick();
		// The five 8s match the quality given to recognise. Started with false, the scanner closes
		// after this page, returning one.
		assertEquals("CaptureActivity.NativePageRecognitionResult(77, \"" + page.documentPath()
				+ "\", 1, true, false, 8, 8, 8, 8, 8, 0)", last("CaptureActivity.NativePageRecognitionResult("));
		ScannerHarness.destroyed(controller, 1);
	}

	@Test
	public void autoCaptureShootsOnceTheEngineSaysReady()
	{
		CaptureActivity scanner = ScannerHarness.start(AppHarness.launch(), false, 0).get();
		Camera camera = scanner.cameraController.camera;
		float[] contour = {10, 10, 300, 10, 300, 230, 10, 230};
		// off: a ready page is not shot
		CaptureActivity.onResultPreviewRecognition(contour, 0xFF00FF00, contour, true, "", "", 8F);
		// With auto capture off, even a ready page at good quality asks for no focus.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());

		scanner.autoCaptureButton.performClick();
		assertTrue(scanner.autoCapture);
		assertEquals("Auto on",
				((TextView) scanner.notificationView.findViewById(R.id.recogn_notification_text)).getText().toString());
		// Not ready at quality 3, so no shot is attempted.
		CaptureActivity.onResultPreviewRecognition(contour, 0xFFFF0000, contour, false, "", "", 3F);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		CaptureActivity.onResultPreviewRecognition(contour, 0xFF00FF00, contour, true, "", "", 8F);
		// An automatic shot goes through autofocus. The focus request comes first, and the photo
		// is taken only when the callback reports success, giving exactly one processPhoto.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, AppHarness.engineCalls("CaptureActivity.processPhoto(77, ").size());
	}

	@Test
	public void reshootOpensTheCameraAgain()
	{
		CaptureActivity scanner = ScannerHarness.start(AppHarness.launch(), false, 0).get();
		ScannerHarness.shoot(scanner);
		ScannerHarness.recognise(scanner, 5F);
		// below the strict level the page must be shot again: the review says so
		assertEquals(2, scanner.mode);
		assertEquals("Reshoot", scanner.leftButton.getText().toString());
		assertEquals("Save", scanner.rightButton.getText().toString());
		assertEquals("Reshoot needed",
				((TextView) scanner.notificationView.findViewById(R.id.recogn_notification_text)).getText().toString());

		scanner.leftButton.performClick();
		// Reshoot returns to the camera with a previewing camera. The page is shot again under the
		// same base path, hence two processPhoto calls with it.
		assertEquals(1, scanner.mode);
		assertNotNull(scanner.cameraController.camera);
		assertTrue(shadowOf(scanner.cameraController.camera).isPreviewing());
		ScannerHarness.shoot(scanner);
		assertEquals(2, AppHarness.engineCalls("CaptureActivity.processPhoto(77, \"" + scanner.currentItem.basePath).size());
	}

	@Test
	public void rescanDialogShootsThePageAgain()
	{
		CaptureActivity scanner = ScannerHarness.start(AppHarness.launch(), true, 0).get();
		ScannerHarness.shoot(scanner);
		ScannerHarness.recognise(scanner, 8F);
		Gallery.Item page = scanner.galleryAdapter.items.get(0);
		scanner.counterContainer.getChildAt(0).performClick();
		// Opens the overview, from which the page menu offers a rescan.
		shadowOf(Looper.getMainLooper()).idle();

		// No keeps the page as it is
		rescanDialog(scanner).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No closes the dialog and clears scanner.dialog, leaving the overview as it was.
		assertEquals(3, scanner.mode);
		assertNull(scanner.dialog);
		// Yes shoots it again: the camera alone, then back to the overview
		rescanDialog(scanner).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes drops the strip and opens the camera for the same page.
		assertEquals(1, scanner.mode);
		assertNull(scanner.pagesView);
		ScannerHarness.shoot(scanner);
		assertEquals(2, AppHarness.engineCalls("CaptureActivity.processPhoto(77, \"" + page.basePath + "\"").size());
		ScannerHarness.recognise(scanner, 8F);
		// After the rescanned page is recognised, the scanner goes straight back to the overview,
		// not the review, and the page keeps its place.
		assertEquals(3, scanner.mode);
		assertEquals(Arrays.asList(page), scanner.galleryAdapter.items.subList(0, 1));
		assertEquals("1 of 1", scanner.topLabel.getText().toString());
	}

	private static AlertDialog rescanDialog(CaptureActivity scanner)
	{
		// Opens the rescan option and checks the dialog's question before the caller presses a
		// button.
		scanner.actionButton.performClick();
		scanner.actionsOverlay.findViewById(R.id.recogn_option_rescan).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Rescan page?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void qualityLevelDecidesReshootAndWarning()
	{
		App app = AppHarness.launch();
		// checking level, quality, reshoot required, warning shown
		Object[][] cases = {
				{0, 6.9F, true, true}, {0, 7F, false, false},
				{1, 5F, false, true}, {1, 3.9F, true, true},
				{2, 5F, false, true},
				{3, 5F, false, false}, {3, 3F, false, true},
				{4, 1F, false, false},
		};
		for (Object[] c : cases)
		{
			CaptureActivity scanner = ScannerHarness.start(app, false, (Integer) c[0]).get();
			ScannerHarness.shoot(scanner);
			ScannerHarness.recognise(scanner, (Float) c[1]);
			String name = "level " + c[0] + ", quality " + c[1];
			assertEquals(name, c[2], scanner.currentItem.reshootRequired);
			assertEquals(name, c[3], scanner.currentItem.showWarning);
			// the review shows the engine's warning text exactly when a warning is due
			assertEquals(name, c[3], scanner.hintText != null && "Blurred page".contentEquals(scanner.hintText.getText()));
		}
	}

	@Test
	public void cropByTouchMovesTheContourAndExtractsAgain()
	{
		CaptureActivity scanner = ScannerHarness.start(AppHarness.launch(), false, 0).get();
		ScannerHarness.shoot(scanner);
		Gallery.Item page = scanner.currentItem;
		// the camera's picture, 300 x 400
		ScannerHarness.writeImage(page.photoPath(), 300, 400);
		ScannerHarness.recognise(scanner, 8F);

		scanner.cropButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Crop opens in mode 4 with the contour that recognition gave.
		assertEquals(4, scanner.mode);
		ContourImageView crop = scanner.contourImage;
		assertArrayEquals(ScannerHarness.CONTOUR, crop.getContour(), 0.01F);
		// The view coordinates read below are taken after a draw, and drag draws again after each
		// move.
		draw(crop);
		// The top edge runs from x 60 to 260 in the picture, 200 pixels, so this is view pixels
		// per picture pixel. Moves are given in picture pixels times scale.
		float scale = (crop.viewContour[1].x - crop.viewContour[0].x) / 200F;

		// the lower right corner follows the finger
		drag(crop, crop.viewContour[2].x, crop.viewContour[2].y, -20 * scale, -20 * scale);
		assertArrayEquals(new float[] {60, 40, 260, 40, 240, 340, 20, 360}, crop.getContour(), 0.5F);

		// the left edge moves with both its corners, along the edges beside it; a move that takes a
		// corner out of the picture is refused
		drag(crop, crop.viewMidpoints[3].x, crop.viewMidpoints[3].y, -10 * scale, 0);
		assertArrayEquals(new float[] {50, 40, 260, 40, 240, 340, 10, 360.91F}, crop.getContour(), 0.5F);
		// Another 20 left would put corner 3 at x = -10, outside the picture, so the contour
		// stays.
		drag(crop, crop.viewMidpoints[3].x, crop.viewMidpoints[3].y, -20 * scale, 0);
		assertArrayEquals(new float[] {50, 40, 260, 40, 240, 340, 10, 360.91F}, crop.getContour(), 0.5F);
		// as is a move that folds the quadrangle
		drag(crop, crop.viewContour[0].x, crop.viewContour[0].y, 0, 340 * scale);
		assertArrayEquals(new float[] {50, 40, 260, 40, 240, 340, 10, 360.91F}, crop.getContour(), 0.5F);

		// Done returns to the review with the page marked as cropped by hand and no longer needing
		// a reshoot, and it extracts again.
		scanner.rightButton.performClick();
		assertEquals(2, scanner.mode);
		assertTrue(page.manualCrop);
		assertFalse(page.reshootRequired);
		assertArrayEquals(new float[] {50, 40, 260, 40, 240, 340, 10, 360.91F}, page.contour, 0.5F);
		assertEquals("CaptureActivity.extractDocumentEx(77, <[F length 8>, 0, 0)", last("CaptureActivity.extractDocumentEx("));
	}

	@Test
	public void previewAndPictureSizesFollowTheAspect()
	{
		Camera.Parameters parameters = Camera.open().getParameters();
		// Replaces the list of preview sizes these camera parameters report.
		parameters.set("preview-size-values", "1920x1080,1440x1080,2560x1920,960x720");
		// a 4:3 picture on a 1080 x 1920 screen: the 4:3 sizes that fit the screen, the first one wins
		assertEquals(new Point(1440, 1080), CameraController.chooseBestPreviewSize(parameters, 4000, 3000, new Point(1080, 1920)));
		// a 16:9 picture
		assertEquals(new Point(1920, 1080), CameraController.chooseBestPreviewSize(parameters, 1080, 1920, new Point(1080, 1920)));
		// nothing fits a small screen: the current preview size stays
		parameters.setPreviewSize(640, 480);
		// On a 320 × 480 screen every listed size is too big, so the size already set on the
		// parameters comes back.
		assertEquals(new Point(640, 480), CameraController.chooseBestPreviewSize(parameters, 4000, 3000, new Point(320, 480)));

		Camera camera = Camera.open();
		List<Camera.Size> sizes = Arrays.asList(camera.new Size(8000, 6000), camera.new Size(640, 480),
				camera.new Size(4000, 3000), camera.new Size(3840, 2160), camera.new Size(1280, 960));
		// the closest aspect among the sizes that are neither huge nor small
		assertEquals(camera.new Size(3840, 2160), Collections.min(sizes, new PictureSizeComparator(2160 / 3840.0)));
		assertEquals(camera.new Size(4000, 3000), Collections.min(sizes, new PictureSizeComparator(0.75)));
		// only small sizes: the largest; only huge ones: the smallest
		assertEquals(camera.new Size(1280, 960), Collections.min(Arrays.asList(sizes.get(1), sizes.get(4)),
				new PictureSizeComparator(0.75)));
		assertEquals(camera.new Size(8000, 6000), Collections.min(Arrays.asList(camera.new Size(9000, 6000),
				sizes.get(0)), new PictureSizeComparator(0.75)));
	}

	/** Drags a finger from (x, y) by (dx, dy); the screen then draws the view again. */
	private static void drag(ContourImageView view, float x, float y, float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		// One move 20 ms after the down, and the up 20 ms later at the same end point; the idle
		// lets queued touch handling finish.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
		draw(view);
	}

	private static void draw(ContourImageView view)
	{
		// Drawing onto a bitmap of the view's own size runs the view's drawing code as the screen
		// would. The view must already have a non-zero size, since a bitmap cannot be empty.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
