/*
 * Checks FilePicker's round trip: show starts a system picker for a request id, and the activity
 * result comes back to the engine as recorded native calls carrying that id. Picked files or a
 * directory are reported first, then a single NativeOnResult, with 0 after a pick and 1 when no
 * picker runs or it is cancelled.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The file picker job: the system picker started as the engine asks, its result back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest
{
	private App app;

	@Before
	public void setUp()
	{
		app = AppHarness.launch();
	}

	/** Installs an app that handles the picker's intent. */
	private void picker(Intent intent)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.documentsui";
		info.activityInfo.name = "Picker";
		// Without a matching entry the picker intent resolves to no activity, which is how request
		// 12 fails at once.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void pickedFilesReachTheEngine()
	{
		// The intent must match what show builds: get-content with any type and the openable
		// category.
		picker(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
		// The ';'-separated type list becomes the EXTRA_MIME_TYPES array, and true allows picking
		// several files.
		FilePicker.show(11, "image/png;application/pdf", true, 0);

		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(7000, request.requestCode);
		assertArrayEquals(new String[] {"image/png", "application/pdf"}, request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
		assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		ClipData picked = ClipData.newRawUri("", Uri.parse("content://docs/document/a.png"));
		picked.addItem(new ClipData.Item(Uri.parse("content://docs/document/b.pdf")));
		Intent result = new Intent();
		result.setClipData(picked);
		// A result with clip data gives one engine call per item, in clip order.
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, result);

		List<String> calls = AppHarness.engineCalls("FilePicker.");
		assertEquals(3, calls.size());
		// Picked URIs are not passed on as they came: each is wrapped under the provider's
		// external path.
		assertTrue(calls.get(0), calls.get(0).startsWith("FilePicker.NativeAddPickedFile(11, \"content://com.e1c.mobile.fileprovider/external/a.png?o="));
		assertTrue(calls.get(1), calls.get(1).startsWith("FilePicker.NativeAddPickedFile(11, \"content://com.e1c.mobile.fileprovider/external/b.pdf?o="));
		assertEquals("FilePicker.NativeOnResult(11, 0)", calls.get(2));
	}

	@Test
	public void directoryOrErrorEndsTheRequestOnce()
	{
		// No picker app: the request fails at once.
		FilePicker.show(12, "", false, 1);

		picker(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
		// Code 2 asks for a directory tree, under request code 8000 rather than the 7000 used for
		// files.
		FilePicker.show(13, "", false, 2);
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(8000, request.requestCode);
		String tree = "content://com.android.externalstorage.documents/tree/primary%3ADocs";
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
		// finishPicking(0) ends request 13, and the expected calls hold a single NativeOnResult
		// for it, after the tree URI, which is reported unchanged.
		FilePicker.finishPicking(0);

		// A cancelled picker reports the error.
		FilePicker.show(14, "", false, 1);
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		// Each request gets exactly one NativeOnResult, in the order the requests ended.
		assertEquals(List.of("FilePicker.NativeOnResult(12, 1)",
				"FilePicker.NativeSetPickedDirectory(13, \"" + tree + "\")",
				"FilePicker.NativeOnResult(13, 0)",
				"FilePicker.NativeOnResult(14, 1)"),
			AppHarness.engineCalls("FilePicker."));
	}
}
