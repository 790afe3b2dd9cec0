/*
 * Drives App through lifecycle, configuration, broadcast, sensor and window-inset events and
 * checks which native engine calls follow. AppHarness launches App and logs engine calls as
 * strings, engineCalls filters that log by prefix, and record() starts the log afresh. Several
 * tests show that a repeated identical event is reported once, and that some events are ignored
 * until showContent() has put the engine's views up. The download and proximity tests also read
 * App's static state to show it is cleared once the work ends.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LifecycleEventsTest
{
	@Test
	public void stateBackAndKeysReachTheEngineOnceItShowsItsViews()
	{
		App app = AppHarness.launch();
		// Back pressed before content is shown reaches no engine call: the list below, filtered by
		// the broad "App.NativeOn" prefix, holds only the low-memory call.
		app.onBackPressed();
		app.onLowMemory();
		assertEquals(Collections.singletonList("App.NativeOnLowMemory()"), AppHarness.engineCalls("App.NativeOn"));
		AppHarness.showContent();
		// The low-memory call is missing from the final list, so the log checked there starts
		// here.
		AppHarness.record();
		// Stopping reports state false, and restarting then resuming reports true.
		AppHarness.controller.pause().stop();
		AppHarness.controller.restart().resume();
		app.onBackPressed();
		// Each key event goes through with its action first and its key code second: ACTION_DOWN
		// is 0, ACTION_UP is 1 and KEYCODE_A is 29.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals(Arrays.asList(
				"App.NativeApplicationStateChanged(false)",
				"App.NativeApplicationStateChanged(true)",
				"App.NativeOnBack()",
				"App.NativeOnKeyEvent(0, 29, 0, 97)",
				"App.NativeOnKeyEvent(1, 29, 0, 97)"), AppHarness.engineCalls("App.Native"));
	}

	@Test
	public void localeAndOrientationChangesAreReportedOnce() throws InterruptedException
	{
		App app = AppHarness.launch();
		AppHarness.showContent();
		Configuration french = new Configuration(app.getResources().getConfiguration());
		french.setLocale(Locale.FRANCE);
		// App handles its configuration changes itself (manifest): it is not created again
		AppHarness.controller.configurationChange(french);
		// The same locale applied twice yields one locale call, and App.sActivity still holds the
		// first instance.
		AppHarness.controller.configurationChange(french);
		assertEquals(app, App.sActivity);
		assertEquals(Collections.singletonList("App.NativeOnLocaleChanged()"),
				AppHarness.engineCalls("App.NativeOnLocaleChanged("));

		// the sensor turned by 90 degrees: applied once it has stayed so for over half a second
		app.orientationListener.onOrientationChanged(90);
		// A first reading at a new angle only starts the wait and reports nothing.
		assertEquals(Collections.emptyList(), AppHarness.engineCalls("App.NativeOnOrientationChanged("));
		Thread.sleep(600);
		// After 600 ms at 90 degrees this reading is applied; the identical one that follows does
		// not report again.
		app.orientationListener.onOrientationChanged(90);
		app.orientationListener.onOrientationChanged(90);
		assertEquals(Collections.singletonList("App.NativeOnOrientationChanged(8)"),
				AppHarness.engineCalls("App.NativeOnOrientationChanged("));
	}

	@Test
	public void downloadsAndMediaChangesReachTheEngine()
	{
		App app = AppHarness.launch();
		long id = App.downloadFileWithUrl("http://127.0.0.1:9/report.pdf", new File(app.getCacheDir(), "report.pdf").getPath());
		// Nothing is actually downloaded; completion is faked with the broadcast DownloadManager
		// would send, carrying the id downloadFileWithUrl returned.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		// Runs the download receiver and the content observers, whose callbacks are queued on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("App.NativeDownloadTaskComplete(" + id + ")"),
				AppHarness.engineCalls("App.NativeDownloadTaskComplete("));
		assertTrue(App.downloadIds.isEmpty());
		// The image change is reported as 1 and the audio change as 2, in the order they were
		// notified.
		assertEquals(Arrays.asList("App.NativeOnMultimediaContentChanged(1)", "App.NativeOnMultimediaContentChanged(2)"),
				AppHarness.engineCalls("App.NativeOnMultimediaContentChanged("));
	}

	@Test
	public void proximityReachesTheEngineWhileActive()
	{
		App app = AppHarness.launch();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// With a maximum range of 5, a reading of 0 is reported as true and a reading of 5 as
		// false.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(sensors).addSensor(proximity);
		App.makeProximitySensorActive(true);
		assertTrue(App.proximityWakeLock.isHeld());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
				.setValues(new float[]{0}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
				.setValues(new float[]{5}).build());
		// Deactivating removes the sensor listener and sets App.proximityWakeLock back to null.
		App.makeProximitySensorActive(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertNull(App.proximityWakeLock);
		assertEquals(Arrays.asList("App.NativeOnProximityStateChanged(true)", "App.NativeOnProximityStateChanged(false)"),
				AppHarness.engineCalls("App.NativeOnProximityStateChanged("));
	}

	@Test
	public void windowInsetsOfTheContentReachTheEngineWhenTheyChange()
	{
		AppHarness.launch();
		UIView content = AppHarness.showContent();
		AppHarness.record();
		WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
				.setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
				.setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 200))
				.setVisible(WindowInsetsCompat.Type.ime(), true)
				.build();
		ViewCompat.dispatchApplyWindowInsets(content, insets);
		// The same insets dispatched twice give one call: the IME bottom of 200 comes first, then
		// the system-bar insets as left, top, right, bottom (0, 24, 0, 48).
		ViewCompat.dispatchApplyWindowInsets(content, insets);
		assertEquals(Collections.singletonList("App.NativeOnDesktopVisibleAreaChanged(200, 0, 24, 0, 48, 320, 470)"),
				AppHarness.engineCalls("App.NativeOnDesktopVisibleAreaChanged("));
	}

	@Test
	public void aSecondAppTakesOverTheListenersOfTheFirst()
	{
		App first = AppHarness.launch();
		// Constructing LocationTools registers it in the running App's lifecycle listeners.
		LocationTools tools = new LocationTools(5);
		// A second App launched with the same intent finishes the first and takes over its
		// listener list.
		App second = Robolectric.buildActivity(App.class, first.getIntent()).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(Collections.singletonList(tools), second.lifecycleListeners);
	}
}
