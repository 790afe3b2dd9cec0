/*
 * Registers a handler on App, then delivers an NDEF intent and a plain tag intent as new intents.
 * After the main looper runs, the test checks that both reached the handler, the first with its
 * tag id and message. After NfcDismissListener.onDismiss, a further tag intent no longer reaches
 * the handler.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The NFC job: a tag intent reaches App's tag handler until the scan's popup is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagListenerTest
{
	@Test
	public void tagsReachTheHandlerUntilTheScanIsDismissed()
	{
		App app = AppHarness.launch();
		List<Tag> tags = new ArrayList<>();
		List<Parcelable[]> messages = new ArrayList<>();
		// The handler records each tag with its NDEF messages; only the first entry's message is
		// checked.
		app.setNfcTagHandler((tag, ndef) -> {
			tags.add(tag);
			messages.add(ndef);
		});

		// The platform's test-only factory makes a tag with id 1, 2, 3, 4 and a single technology.
		Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {1}, new Bundle[] {new Bundle()}, 0);
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello"));
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
			.putExtra(NfcAdapter.EXTRA_TAG, tag)
			.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, intent);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		// Nothing reaches the handler until the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, tags.size());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, tags.get(0).getId());
		assertEquals(message, messages.get(0)[0]);

		// Dismissing the scan's popup ends the job, so sending the same intent again leaves the
		// count at 2.
		new NfcDismissListener().onDismiss();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tags.size());
	}
}
