/*
 * Follows a page's files through the scanner's life. Stale files are cleared at start, a thumbnail
 * is made from the document, and a backup is taken on Edit and restored on Back. All files are
 * deleted when the engine closes the scanner discarding its pages. Each step is checked on disk
 * under the app's external files directory.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest
{
	@Test
	public void pageFilesAreThumbnailedBackedUpRestoredAndRemoved() throws IOException
	{
		Activity engineActivity = AppHarness.launch();
		// a page left over from an earlier scan
		File stale = new File(engineActivity.getExternalFilesDir(null), "recogn_tmp/i1/i1_doc.jpg");
		stale.getParentFile().mkdirs();
		ScannerHarness.writeImage(stale.getPath(), 10, 10);

		ActivityController<CaptureActivity> controller = ScannerHarness.start(engineActivity, true, 0);
		CaptureActivity scanner = controller.get();
		assertFalse(stale.exists());
		ScannerHarness.shoot(scanner);
		Gallery.Item page = scanner.currentItem;
		ScannerHarness.recognise(scanner, 8F);

		// the page's thumbnail is made from its document off the UI thread, and the strip shows it
		AppHarness.waitFor(() -> ((Gallery.ItemViewHolder) scanner.pagesView.findViewHolderForAdapterPosition(0))
				.thumbView.getDrawable() instanceof BitmapDrawable);
		// Once the strip shows it, the thumbnail file exists and is not empty.
		assertTrue(new File(page.thumbnailPath()).length() > 0);

		// Edit backs the page's files up; leaving it with Back drops the document the engine made meanwhile
		scanner.counterContainer.getChildAt(0).performClick();
		idle();
		scanner.actionButton.performClick();
		scanner.actionsOverlay.findViewById(R.id.recogn_option_edit).performClick();
		idle();
		File document = new File(page.documentPath());
		File backup = new File(Gallery.Item.backupPath(page.documentPath()));
		byte[] original = Files.readAllBytes(document.toPath());
		// The backup matches the document byte for byte as it stood when Edit opened.
		assertArrayEquals(original, Files.readAllBytes(backup.toPath()));
		// A new image of a different size overwrites the document, as a fresh extraction would.
		// Back has to undo that from the backup and then delete the backup.
		ScannerHarness.writeImage(document.getPath(), 200, 100);
		scanner.backButton.performClick();
		idle();
		assertEquals(3, scanner.mode);
		assertArrayEquals(original, Files.readAllBytes(document.toPath()));
		assertFalse(backup.exists());

		// the engine closes the scanner discarding the pages: their files go
		CaptureActivity.closeScanner(true);
		for (String path : new String[] {page.photoPath(), page.documentPath(), page.thumbnailPath()})
			assertFalse(path, new File(path).exists());
		ScannerHarness.destroyed(controller, 0);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
