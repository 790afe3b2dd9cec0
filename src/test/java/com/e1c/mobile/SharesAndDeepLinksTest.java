/*
 * Tests how App hands shares and view intents to the engine's Starter calls. It covers an intent
 * that launches the app and intents that arrive at an app already running.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharesAndDeepLinksTest
{
	@Test
	public void aShareThatStartsAppReachesTheEngineAfterItsInit()
	{
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "hello")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs/a.txt"));
		AppHarness.launch(share);
		// The share is passed only after NativeLoadLibs and NativeAppInit. First comes its stream
		// URI with the type, then its text, then startWithFileShare with true and the launch
		// Bundle.
		assertEquals(Arrays.asList(
				"App.NativeLoadLibs()",
				"App.NativeAppInit(null)",
				"Starter.addFileShareUri(\"content://docs/a.txt\", \"text/plain\")",
				"Starter.addFileShareString(\"hello\")",
				"Starter.startWithFileShare(true, <android.os.Bundle>, false)"), AppHarness.engineCalls());
	}

	@Test
	public void sharesAndLinksToARunningAppWaitForItsContent()
	{
		App app = AppHarness.launch();
		ArrayList<Uri> files = new ArrayList<>(Arrays.asList(Uri.parse("content://docs/1.jpg"), Uri.parse("content://docs/2.jpg")));
		// before the engine has shown its views, App passes no share on
		AppHarness.controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
		// The multiple-image share sent before showContent produced no Starter call at all.
		assertTrue(AppHarness.engineCalls("Starter.").isEmpty());
		AppHarness.showContent();
		AppHarness.record();
		// a link of a text type or of none is a deep link; other views are files
		AppHarness.controller.newIntent(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("https://example.com/open?id=7"), "text/html"));
		AppHarness.controller.newIntent(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("content://docs/3.pdf"), "application/pdf"));
		// An intent with no type also counts as a deep link. The expected calls keep the three
		// intents' order, and the PDF gives a file share whose first argument is false.
		AppHarness.controller.newIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://example.com/open?id=8")));
		assertEquals(Arrays.asList(
				"Starter.startWithDeepLink(\"https://example.com/open?id=7\", false, null)",
				"Starter.addFileShareUri(\"content://docs/3.pdf\", \"application/pdf\")",
				"Starter.startWithFileShare(false, null, false)",
				"Starter.startWithDeepLink(\"https://example.com/open?id=8\", false, null)"), AppHarness.engineCalls("Starter."));
		// New intents go to the running activity, so App.sActivity is still the instance that was
		// launched.
		assertEquals(app, App.sActivity);
	}
}
