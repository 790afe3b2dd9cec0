/*
 * Checks, under Robolectric, how an engine web view talks to the engine. showWeb creates a web
 * view with engine handle 21 and puts it on screen. Each test then calls the WebViewClient and
 * WebChromeClient callbacks that the shadow keeps, as the web view would, and checks the engine
 * calls that AppHarness records. Counts read by prefix include every matching call since
 * AppHarness.record(). So a later count also holds the calls made earlier in the same test.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UIWebTest
{
	/** A web view of 300 by 400 on the engine's screen. */
	static UIWeb showWeb()
	{
		// The arguments after the factory are the handle, the width and height, and the centre:
		// handle 21, 300 by 400, centred at (150, 200).
		return UIViewTest.launchShowing(UIWeb::create, 21, 300, 400, 150, 200);
	}

	@Test
	public void engineLoadsPagesAndHtmlRunsScriptsAndHearsWhatHappens()
	{
		UIWeb web = showWeb();
		WebViewClient client = shadowOf(web).getWebViewClient();
		web.loadUrl("https://example.org/page");
		assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
		// The view stays invisible after loadUrl and is only shown once the page commits.
		assertEquals(View.INVISIBLE, web.getVisibility());

		AppHarness.record();
		// One commit callback both reports the finished load to the engine and makes the view
		// visible.
		client.onPageCommitVisible(web, "https://example.org/page");
		assertEquals(1, AppHarness.engineCalls("UIWeb.NativeOnLoadComplete(21, \"https://example.org/page\")").size());
		assertEquals(View.VISIBLE, web.getVisibility());
		// A link that the user follows goes to the engine, which decides what to load.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/next"));
		assertEquals(1, AppHarness.engineCalls("UIWeb.NativeOnLoadStarting(21, \"https://example.org/next\")").size());

		web.loadHTMLString("<p>hi</p>");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
		// Without a commit, full progress ends the load.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(2, AppHarness.engineCalls("UIWeb.NativeOnLoadComplete(21, ").size());

		web.runJSScript("document.title", true);
		assertEquals("document.title", shadowOf(web).getLastEvaluatedJavascript());
		// The value comes back as JSON, quotes included, and goes to the engine unchanged: "Title"
		// becomes ""Title"" in the recorded call.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Title\"");
		assertEquals(1, AppHarness.engineCalls("UIWeb.NativeOnJSResult(21, \"\"Title\"\")").size());

		web.dispatchTouchEvent(UIViewTest.touch(MotionEvent.ACTION_DOWN, 30, 40));
		// ACTION_DOWN is 0, so the touch reaches the engine as handle 21 with action 0.
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(21, 0, ").size());
	}

	@Test
	public void aFailedLoadShowsTheRetryPageOnceWithTheAddressEscaped()
	{
		UIWeb web = showWeb();
		WebViewClient client = shadowOf(web).getWebViewClient();
		web.loadUrl("http://offline.example/a?b=<c>");
		AppHarness.record();
		// The error arrives before anything has committed, so the view writes its own retry page
		// into the document by script.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://offline.example/a?b=<c>");
		String script = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(script.startsWith("document.open();document.write('<html>"));
		assertTrue(script.contains("IDS_WEBVIEW_CONNECTION_ERROR"));
		// In the page text the address is HTML-escaped: <c> becomes &lt;c&gt;.
		assertTrue(script.contains("<b>http://offline.example/a?b=&lt;c&gt;</b>"));
		assertTrue(script.contains("window.location.href=\"http://offline.example/a?b=\\\\u003cc\\\\u003e\""));
		// The retry label is fetched from the engine once each time the page is written, so its
		// count tracks how many pages were written.
		assertEquals(1, AppHarness.engineCalls("Utils.NativeLoadString(\"IDS_WEBVIEW_BTN_RETRY\")").size());

		// The page is written once per failed load; a new load may show it again.
		client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "http://offline.example/a?b=<c>");
		assertEquals(1, AppHarness.engineCalls("Utils.NativeLoadString(\"IDS_WEBVIEW_BTN_RETRY\")").size());
		// A finished page ends the failed load, which lets the next error write the page a second
		// time.
		client.onPageFinished(web, "http://offline.example/a?b=<c>");
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://offline.example/a?b=<c>");
		assertEquals(2, AppHarness.engineCalls("Utils.NativeLoadString(\"IDS_WEBVIEW_BTN_RETRY\")").size());

		// An unknown local host is left to the web view; so is any error once the page is shown.
		web.loadUrl("http://localhost/app");
		// Both of these errors leave the count at 2: the first because the host is localhost, the
		// second because the page has already committed.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://localhost/app");
		client.onPageCommitVisible(web, "http://localhost/app");
		client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "http://localhost/app");
		assertEquals(2, AppHarness.engineCalls("Utils.NativeLoadString(\"IDS_WEBVIEW_BTN_RETRY\")").size());
	}

	@Test
	public void aFileIsLoadedWithTheTypeOfItsExtension() throws Exception
	{
		UIWeb web = showWeb();
		File file = File.createTempFile("page", ".txt");
		Files.write(file.toPath(), "plain words".getBytes(StandardCharsets.UTF_8));
		// The file's text is passed through loadDataWithBaseURL, and its type comes from the
		// extension argument: txt gives text/plain.
		assertTrue(web.loadFile(file.getPath(), "txt"));
		assertEquals("plain words", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/plain", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);

		// A file that does not exist gives false.
		assertFalse(web.loadFile(new File(file.getParent(), "missing.html").getPath(), "html"));
		// An extension with no known type falls back to text/html.
		assertEquals("text/html", UIWeb.getMimeTypeFromExtension("unknown-extension"));
		file.delete();
	}
}
