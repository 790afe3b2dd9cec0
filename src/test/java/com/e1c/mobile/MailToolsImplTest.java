/*
 * Exercises MailToolsImpl under Robolectric. The first test writes an attachment and sends mail
 * from a separate engine thread, then waits for the chooser to be started for a result. It checks
 * the wrapped send intent and reads the attachment back through the content resolver, then
 * delivers the chooser's result so the blocked thread returns. The second test checks how
 * attachment files are named.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Mail as the engine sends it: attachments written to the exchange folder, then the mail app's
 * chooser started with them as ExFileProvider's content URIs, the engine's thread waiting for its
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class MailToolsImplTest
{
	@Test
	public void mailWithAttachmentsStartsTheChooserAndTheMailAppCanReadThem() throws Exception
	{
		App app = AppHarness.launch();
		// The file lands in the exchange directory's attachments folder under the name given.
		String path = MailToolsImpl.createFileFromBinaryData("report".getBytes(StandardCharsets.UTF_8), "report.txt", "text/plain");
		assertEquals(new File(Utils.getExchangeDirectory(), "attachments/report.txt").getAbsolutePath(), path);

		// sendEmail blocks until the chooser's result arrives, so it runs off the test thread; the
		// second attachment path points at no file.
		Thread engine = new Thread(() -> MailToolsImpl.sendEmail(new String[] { "to@example.com" }, new String[] { "cc@example.com" }, new String[0],
			"Report", "", "<b>Monthly</b> report", new String[] { path, "/no/such/file" }, "Send with"));
		engine.start();
		// The engine thread starts the chooser asynchronously, so the test polls until it has been
		// recorded.
		AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The selector limits the chooser to apps that handle mailto.
		assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
		assertArrayEquals(new String[] { "to@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body reaches EXTRA_TEXT with its tags dropped.
		assertEquals("Monthly report", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
		// Only the file that exists becomes a stream; the missing path is left out.
		assertEquals(1, streams.size());
		assertEquals("content://com.e1c.mobile.fileprovider/docs/attachments/report.txt", streams.get(0).toString());
		// Left open: closing a ParcelFileDescriptor's stream needs java.io opened to Robolectric (--add-opens), which the build doesn't pass
		assertEquals("report", new String(app.getContentResolver().openInputStream(streams.get(0)).readAllBytes(), StandardCharsets.UTF_8));

		// The engine's thread waits until the chooser returns
		assertTrue(engine.isAlive());
		// Delivering the result for the chooser intent is what releases the waiting engine thread.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null);
		engine.join(5000);
		assertFalse(engine.isAlive());
	}

	@Test
	public void attachmentNamesStayInTheFolderAndAMissingNameIsTheTimeWithTheTypesExtension()
	{
		AppHarness.launch();
		// A name that climbs out of the attachments folder gives null instead of a path.
		assertNull(MailToolsImpl.createFileFromBinaryData(new byte[] { 1 }, "../escape.txt", "text/plain"));
		String named = MailToolsImpl.createFileFromBinaryData(new byte[] { 1 }, null, "text/plain");
		// Without a name, the file is called by digits alone plus the extension of text/plain.
		assertTrue(named, new File(named).getName().matches("\\d+\\.txt"));
	}
}
