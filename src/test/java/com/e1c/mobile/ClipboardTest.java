/*
 * Exercises the static Clipboard methods that the engine calls, checking the results both through
 * Clipboard's getters and through the system ClipboardManager. The tests show these hasType codes:
 * 0 plain text, 1 date, 2 numeric, 4 files, 5 HTML. Each setter replaces the whole clip, so a type
 * written earlier disappears. Clips put there by other apps are read as well, and a change
 * listener reports clipboard changes to the engine until it is turned off.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clipboard job: Clipboard's engine calls on the system clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest
{
	private ClipboardManager clipboard;

	@Before
	public void setUp()
	{
		clipboard = (ClipboardManager)AppHarness.launch().getSystemService(Context.CLIPBOARD_SERVICE);
		// listener is static and would outlive a test; clearing it keeps an earlier registration
		// from counting changes here.
		Clipboard.listener = null;
	}

	@Test
	public void textHtmlAndRtfGoThroughTheClipboard()
	{
		Clipboard.setPlainText("plain", false);
		assertTrue(Clipboard.hasType(0));
		assertFalse(Clipboard.hasType(5));
		assertEquals("plain", Clipboard.getPlainText());

		// The second argument is the plain-text form kept alongside the HTML. true marks the clip
		// as sensitive through the EXTRA_IS_SENSITIVE extra.
		Clipboard.setHtmlText("<b>bold</b>", "bold", true);
		assertTrue(Clipboard.hasType(5));
		assertEquals("<b>bold</b>", Clipboard.getHtml());
		assertEquals("bold", Clipboard.getPlainText());
		assertTrue(clipboard.getPrimaryClipDescription().getExtras().getBoolean(ClipDescription.EXTRA_IS_SENSITIVE));

		Clipboard.setRTF("{\\rtf1 x}", false);
		assertEquals("{\\rtf1 x}", Clipboard.getRTF());
		// Writing RTF replaced the clip, so the HTML set before it is gone.
		assertNull(Clipboard.getHtml());
	}

	@Test
	public void numbersDatesAndFilesKeepTheirValues()
	{
		// The value "12.5" is kept apart from the displayed "12,5"; the plain-text getter returns
		// the displayed form.
		Clipboard.setNumeric("12.5", "12,5", false);
		assertTrue(Clipboard.hasType(2));
		assertEquals("12.5", Clipboard.getNumeric());
		assertEquals("12,5", Clipboard.getPlainText());

		Clipboard.setDate("2024-03-01T10:00:00", "01.03.2024", false);
		assertTrue(Clipboard.hasType(1));
		// Setting a date replaced the numeric clip, so type 2 is no longer reported.
		assertFalse(Clipboard.hasType(2));
		assertEquals("2024-03-01T10:00:00", Clipboard.getDate());

		// Files come from other apps as a URI list.
		ClipData files = new ClipData("files", new String[] {ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(Uri.parse("content://docs/1")));
		files.addItem(new ClipData.Item(Uri.parse("content://docs/2")));
		clipboard.setPrimaryClip(files);
		assertTrue(Clipboard.hasType(4));
		// The URIs are joined with ";" in item order.
		assertEquals("content://docs/1;content://docs/2", Clipboard.getFiles());
	}

	@Test
	public void changeListenerTellsTheEngineUntilItIsOff()
	{
		Clipboard.setClipboardListener(true);
		clipboard.setPrimaryClip(ClipData.newPlainText("other app", "copied"));
		// A change made by another app is reported exactly once while the listener is on.
		assertEquals(1, AppHarness.engineCalls("Clipboard.NativeOnClipboardChange(").size());

		Clipboard.setClipboardListener(false);
		clipboard.setPrimaryClip(ClipData.newPlainText("other app", "again"));
		// Once the listener is off, further changes add no calls, so the count stays at 1.
		assertEquals(1, AppHarness.engineCalls("Clipboard.NativeOnClipboardChange(").size());
	}
}
