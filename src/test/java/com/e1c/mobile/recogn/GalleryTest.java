/*
 * Walks CaptureActivity's multi-page flow through its gallery: the page strip and counter, the
 * overview with its page menu, and the grid where pages are reordered. ScannerHarness starts the
 * scanner on a launched App and shoots and recognises pages, answering for the engine. The tests
 * then click views and check the activity's mode, labels, page list and the engine calls it makes.
 * Dialogs, menus and touch handling are queued on the main looper, so each step is followed by
 * idling it.
 */
package com.e1c.mobile.recogn;

import static com.e1c.mobile.recogn.ScannerHarness.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	@Test
	public void shotsAreListedPickedRotatedRemovedAndReturned()
	{
		// Started with true, as in every test here that collects several pages; each shoot and
		// recognise adds one page.
		ActivityController<CaptureActivity> controller = ScannerHarness.start(AppHarness.launch(), true, 0);
		CaptureActivity scanner = controller.get();
		for (int i = 0; i < 3; i++)
		{
			ScannerHarness.shoot(scanner);
			ScannerHarness.recognise(scanner, 8F);
		}
		// the strip lists the shots and the counter counts them
		assertEquals(3, scanner.pagesView.getAdapter().getItemCount());
		assertEquals("3", scanner.counterText.getText().toString());
		// Copied, because the adapter's list changes as pages are removed or reordered, and the
		// test compares against the original order.
		List<Gallery.Item> pages = new ArrayList<>(scanner.galleryAdapter.items);

		// the counter opens the overview on the last page, with a cell for a new page
		scanner.counterContainer.getChildAt(0).performClick();
		idle();
		assertEquals(3, scanner.mode);
		assertEquals("3 of 3", scanner.topLabel.getText().toString());
		// Four items: the three pages plus the cell for a new page. The engine is told which page
		// is shown, the last one at first.
		assertEquals(4, scanner.pagesView.getAdapter().getItemCount());
		assertEquals("CaptureActivity.backToPagePostprocessing(77, \"" + pages.get(2).basePath + "\")",
				last("CaptureActivity.backToPagePostprocessing("));

		// pick the first page
		scanner.pagesView.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Picking a page makes it current and tells the engine again, now with that page's base
		// path.
		assertSame(pages.get(0), scanner.currentItem);
		assertEquals("1 of 3", scanner.topLabel.getText().toString());
		assertEquals("CaptureActivity.backToPagePostprocessing(77, \"" + pages.get(0).basePath + "\")",
				last("CaptureActivity.backToPagePostprocessing("));

		// rotate it: Edit opens its review, where the rotate button turns it a quarter
		option(scanner, R.id.recogn_option_edit);
		assertEquals(2, scanner.mode);
		scanner.rotateButton.performClick();
		// The quarter turn sets rotation to 3, and the same value goes to extractDocumentEx so the
		// engine cuts the document again.
		assertEquals(3, pages.get(0).rotation);
		assertEquals("CaptureActivity.extractDocumentEx(77, <[F length 8>, 3, 0)", last("CaptureActivity.extractDocumentEx("));
		// The engine's answer to that extraction is given by hand. Done then reports the page's
		// new document with NativePageRecognitionResult and returns to the overview.
		CaptureActivity.onResultExtractDocument(true, 0L, 8F, 8F, 8F, 8F, 8F, "Turned");
		scanner.rightButton.performClick();
		idle();
		assertEquals(3, scanner.mode);
		assertTrue(last("CaptureActivity.NativePageRecognitionResult(").startsWith(
				"CaptureActivity.NativePageRecognitionResult(77, \"" + pages.get(0).documentPath() + "\", 1, "));

		// remove it: the page's menu, then yes in the dialog
		option(scanner, R.id.recogn_option_remove);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove page?", shadowOf(dialog).getMessage().toString());
		// Only the positive button removes. The removal deletes the page's document file and makes
		// the next page current, so the label reads 1 of 2.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(pages.get(1), pages.get(2)), scanner.galleryAdapter.items.subList(0, 2));
		assertFalse(new File(pages.get(0).documentPath()).exists());
		assertSame(pages.get(1), scanner.currentItem);
		assertEquals("1 of 2", scanner.topLabel.getText().toString());

		// the complete button returns the pages to the engine
		scanner.hintView.findViewById(R.id.recogn_hint_button).performClick();
		ScannerHarness.destroyed(controller, 2);
	}

	@Test
	public void pagesAreReorderedInTheGrid()
	{
		CaptureActivity scanner = ScannerHarness.start(AppHarness.launch(), true, 0).get();
		for (int i = 0; i < 2; i++)
		{
			ScannerHarness.shoot(scanner);
			ScannerHarness.recognise(scanner, 8F);
		}
		List<Gallery.Item> pages = new ArrayList<>(scanner.galleryAdapter.items);
		scanner.counterContainer.getChildAt(0).performClick();
		idle();

		option(scanner, R.id.recogn_option_change_order);
		// Mode 5 shows the grid; the idle below lets it lay out its view holders before they are
		// looked up.
		assertEquals(5, scanner.mode);
		GridRecyclerView grid = scanner.gridView;
		idle();
		// Thumbnails are numbered with two digits.
		assertEquals("01", number(grid, 0));
		assertEquals("02", number(grid, 1));

		// the first page dragged by its handle below the second
		View first = grid.findViewHolderForAdapterPosition(0).itemView;
		View handle = first.findViewById(R.id.recogn_thumb_handle);
		// The touch lands on the handle's centre in grid coordinates: the row's offset plus the
		// handle's offset within it.
		float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2F;
		float y = first.getTop() + handle.getTop() + handle.getHeight() / 2F;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Six moves of a fifth of a row each end 1.2 rows down, so the drag passes the second
		// page's row in steps. Robolectric's default screen is narrower than two 176 dp columns,
		// so the second page lies right below the first.
		for (int step = 1; step <= 6; step++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x,
					y + step * first.getHeight() / 5F, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.2F, 0));
		// The drop finishes over time, so the looper is advanced by a second rather than just
		// idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// While the grid is open, the new order shows only in its adapter's displayItems.
		assertEquals(Arrays.asList(pages.get(1), pages.get(0)), ((GalleryAdapter) grid.getAdapter()).displayItems);

		// Done adopts the new order
		scanner.rightButton.performClick();
		// Back in the overview, the gallery's own list now holds the new order.
		assertEquals(3, scanner.mode);
		assertEquals(Arrays.asList(pages.get(1), pages.get(0)), scanner.galleryAdapter.items.subList(0, 2));
	}

	private static void option(CaptureActivity scanner, int id)
	{
		// Opens the action menu, then taps one option in its overlay; the option's effect is
		// queued, hence the idle.
		scanner.actionButton.performClick();
		scanner.actionsOverlay.findViewById(id).performClick();
		idle();
	}

	private static String number(GridRecyclerView grid, int position)
	{
		// Reads the number label of the thumbnail at that position.
		return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
				.findViewById(R.id.recogn_thumb_number)).getText().toString();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
