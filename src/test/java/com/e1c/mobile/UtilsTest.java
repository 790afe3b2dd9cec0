/*
 * Checks the Utils and App helpers that the engine calls for device facts, folders, ids, assets,
 * bitmaps, locale and time zone, URLs it opens and snapshots. Each test launches the app through
 * AppHarness and reads the engine calls it recorded where a helper reports back. Defaults that are
 * shared by the whole process are put back in a finally block.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void deviceInfoFoldersAndIdsForTheEngine()
	{
		App app = AppHarness.launch();
		Utils.fillDeviceInfo();
		// Exactly one device-info call goes to the engine, with these exact arguments for the
		// harness's screen.
		assertEquals(Collections.singletonList("Utils.NativeFillDeviceInfo(320, 470, 160, 1, false, 0, 0, 0, 0)"),
				AppHarness.engineCalls("Utils.NativeFillDeviceInfo("));
		assertEquals(app.getFilesDir().getAbsolutePath(), Utils.getDataDirectory());
		assertEquals(app.getFilesDir().getParent(), Utils.getAppDirectory());
		assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), Utils.getExchangeDirectory());

		byte[] guid = new byte[16];
		Utils.generateGUID(guid);
		// Byte 6 has 0100 in its high nibble (version 4). Byte 8 has 10 in its top two bits (the
		// RFC 4122 variant).
		assertEquals(0x40, guid[6] & 0xf0);
		assertEquals(0x80, guid[8] & 0xc0);
		String id = Utils.getDeviceID();
		// The id starts with the device model, with spaces turned into underscores, and it is
		// saved in prefs.dat under deviceID.
		assertTrue(id.startsWith(Build.MODEL.replace(" ", "_") + "_"));
		assertEquals(id, app.getSharedPreferences("prefs.dat", 0).getString("deviceID", null));
	}

	@Test
	public void assetsAndBitmaps() throws Exception
	{
		App app = AppHarness.launch();
		// Names are listed without their folder, while chooseSplash returns them with it.
		assertArrayEquals(new String[]{"logo_320x470.png"}, Utils.getAssetList("logo"));
		assertEquals("logo/logo_320x470.png", Utils.chooseSplash(1080, 1920));
		byte[] png = Utils.loadAsset("logo/logo_320x470.png");
		// findAsset gives the asset's size in bytes, which equals the length loadAsset reads.
		assertEquals(Utils.findAsset("logo/logo_320x470.png"), png.length);
		// A missing asset gives null rather than throwing.
		assertNull(Utils.loadAsset("logo/missing.png"));
		File dir = new File(app.getFilesDir(), "copied");
		assertTrue(Utils.copyAssetToFile("logo_320x470.png", "logo/", dir.getPath() + "/"));
		assertEquals(png.length, new File(dir, "logo_320x470.png").length());

		Bitmap logo = Utils.createBitmap(new ByteArrayInputStream(png));
		assertEquals(320, logo.getWidth());
		Bitmap strip = Utils.createBitmap(new int[320 * 30], 320, 30);
		Bitmap both = Utils.concatBitmap(logo, strip);
		assertEquals(320, both.getWidth());
		// The images are stacked one above the other: 470 + 30 = 500 high, still 320 wide.
		assertEquals(500, both.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(Utils.compressBitmap(both, true, out));
		assertTrue(out.size() > 0);
	}

	@Test
	public void localeAndTimeZone()
	{
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		// Locale and time zone are defaults for the whole JVM, so they are saved here and restored
		// in finally, where other tests cannot see the change.
		try
		{
			// the old code of Indonesian goes to the engine as the current one
			Locale.setDefault(new Locale("in", "ID"));
			assertEquals("id_ID", Utils.getDefaultLocale());
			Locale.setDefault(Locale.GERMANY);
			assertEquals("de_DE", Utils.getDefaultLocale());
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
			assertEquals("Asia/Yekaterinburg", Utils.getDefaultTimeZoneID());
			// Yekaterinburg is UTC+5 with no summer time: 5 × 3600 × 1000 = 18,000,000 ms, and the
			// DST savings are 0.
			assertEquals(5 * 3600 * 1000, Utils.getTimeZoneRawOffset());
			assertEquals(0, Utils.getTimeZoneDSTSavings());
		}
		finally
		{
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void anOpenedUrlReportsItsResultToTheEngine()
	{
		App app = AppHarness.launch();
		// The engine handle, here 71, is tied to the request code of the activity started for a
		// result.
		assertTrue(App.openURLWithType("https://example.com/doc?id=1", "https", 71));
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("https://example.com/doc?id=1", started.intent.getDataString());
		assertTrue(App.openURLWithType("tel:+70000000000", "tel", 72));
		ShadowActivity.IntentForResult dial = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
		// Each URL opened takes the next request code, so the dial request is one higher.
		assertEquals(started.requestCode + 1, dial.requestCode);

		// Results come back out of order and are matched by request code. CANCELED arrives as 0
		// and OK as -1, each with its own handle.
		app.onActivityResult(dial.requestCode, Activity.RESULT_CANCELED, null);
		app.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
		assertEquals(java.util.Arrays.asList("App.NativeSetProcessResult(72, 0)", "App.NativeSetProcessResult(71, -1)"),
				AppHarness.engineCalls("App.NativeSetProcessResult("));
	}

	@Test
	public void aSnapshotDrawsTheShownContent()
	{
		AppHarness.launch();
		// No content view is shown yet, so there is nothing to draw and the snapshot is null.
		assertNull(App.createSnapshot());
		UIView content = AppHarness.showContent();
		Bitmap snapshot = App.createSnapshot();
		assertEquals(content.getWidth(), snapshot.getWidth());
		assertEquals(content.getHeight(), snapshot.getHeight());
		assertTrue(snapshot.getWidth() > 0);
	}
}
