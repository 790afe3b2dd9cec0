/*
 * Robolectric tests for the HMS geofence path, driven by simulated GPS fixes. GeofenceTools
 * registers a geofence and reports the outcome to the engine. Only a successful add stores it in
 * geofences.dat as a Base64 serialized SimpleGeofence under its id. Crossing a watched circle
 * sends its presentation and data to NotificationUtils, and a boot broadcast registers the stored
 * geofences again. Location only counts once the GPS provider is enabled, and each fix needs the
 * main looper idled for listeners to run.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The Huawei geofence job: GeofenceTools, its callbacks, the crossing receiver and the reboot receiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceToolsTest
{
	/**
	 * The prefix of the crossing notification for "Office" of base1; the data and flags that
	 * follow vary by geofence.
	 */
	private static final String CROSSED = "NotificationUtils.NativeProcessNotification(\"base1\", \"Office\", ";

	private App launch(boolean permitted)
	{
		App app = AppHarness.launch();
		if (permitted)
			shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Simulated fixes reach listeners only for an enabled provider, so GPS is turned on even
		// without the permission.
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return app;
	}

	/** The device is at the place, as the GPS tells it. */
	private static void at(App app, double latitude, double longitude)
	{
		// The current time keeps the fix fresh, so it is not discarded as stale.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		ShadowLocationManager locations = shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE));
		locations.simulateLocation(location);
		// Idling after each fix lets the geofence checks run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String presentations(Object[] regions)
	{
		StringBuilder text = new StringBuilder();
		for (Object region : regions)
			text.append(((GeofenceTools.SimpleGeofence)region).getGeofencePresentation()).append(';');
		return text.toString();
	}

	@Test
	public void aGeofenceIsWatchedAndItsCrossingReachesTheEngine()
	{
		App app = launch(true);
		// The start fix puts the device outside both circles. The first fix inside g1 then counts
		// as an entry.
		at(app, 55.70, 37.50);
		GeofenceTools tools = new GeofenceTools(app, 7L);
		tools.addMonitoredRegion("g1", 55.7558, 37.6173, 200, "{\"id\":1}", "Office", "base1");
		// Each add reports through the main looper, so it is idled before the next add.
		idle();
		tools.addMonitoredRegion("g2", 55.80, 37.70, 300, "{\"id\":2}", "depot", "base1");
		idle();
		assertEquals(Arrays.asList("GeofenceTools.NativeOnOperationFinished(7, true)", "GeofenceTools.NativeOnOperationFinished(7, true)"),
				AppHarness.engineCalls("GeofenceTools."));
		// in presentation order, case ignored; the other client's list is empty
		assertEquals("depot;Office;", presentations(tools.getMonitoredRegions("base1")));
		assertEquals(0, tools.getMonitoredRegions("base2").length);
		assertEquals("Office", ((GeofenceTools.SimpleGeofence)GeofenceTools.getMonitoredRegion(app, "g1")).getGeofencePresentation());

		// walking in: the receiver hands the geofence to the engine as a local notification
		at(app, 55.7560, 37.6170);
		// The new fix is about 30 m from g1's centre, inside its 200 m radius, so one entry is
		// reported.
		assertEquals(1, AppHarness.engineCalls(CROSSED).size());
		assertTrue(AppHarness.engineCalls(CROSSED).get(0).endsWith("\"{\"id\":1}\", true, false)"));
		at(app, 55.7561, 37.6171);
		// A second fix still inside is no transition, so the count stays at one.
		assertEquals(1, AppHarness.engineCalls(CROSSED).size());

		AppHarness.record();
		// The duplicate "g1" and the unknown "nothing" still give a single success, because one
		// known id was removed.
		tools.removeMonitoredRegion(new String[] {"g1", "g1", "nothing"});
		idle();
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(7, true)"), AppHarness.engineCalls("GeofenceTools."));
		assertEquals("depot;", presentations(tools.getMonitoredRegions("base1")));
		assertNull(GeofenceTools.getMonitoredRegion(app, "g1"));
		// no longer watched: walking out and in again says nothing
		at(app, 55.70, 37.50);
		at(app, 55.7560, 37.6170);
		// Without a watched geofence, leaving and entering again reports nothing.
		assertEquals(0, AppHarness.engineCalls(CROSSED).size());

		tools.clearMonitoredRegions("base1");
		idle();
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		// The clear empties the store completely.
		assertEquals(0, app.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().size());
	}

	@Test
	public void aRefusedAddKeepsNothingAndAnEmptyRemoveReportsFailure()
	{
		// without the location permission the service refuses the geofence
		App app = launch(false);
		GeofenceTools tools = new GeofenceTools(app, 8L);
		// The empty data string is fine here; the add fails for lack of permission, not for its
		// data.
		tools.addMonitoredRegion("g1", 55.7558, 37.6173, 200, "", "Office", "base1");
		idle();
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(8, false)"), AppHarness.engineCalls("GeofenceTools."));
		// A refused add leaves no pending region behind.
		assertNull(tools.pendingRegion);
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		assertNull(GeofenceTools.getMonitoredRegion(app, "g1"));

		AppHarness.record();
		tools.clearMonitoredRegions("base1");
		tools.removeMonitoredRegion(new String[] {"g1"});
		// With nothing stored, both the clear and the removal fail at once, without idling, each
		// with a false report.
		assertEquals(Arrays.asList("GeofenceTools.NativeOnOperationFinished(8, false)", "GeofenceTools.NativeOnOperationFinished(8, false)"),
				AppHarness.engineCalls("GeofenceTools."));
	}

	@Test
	public void afterARebootTheStoredGeofencesAreWatchedAgain() throws Exception
	{
		App app = launch(true);
		// stored as AddGeofenceCallback stores it; nothing registers it until the boot broadcast
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// This is the same serialized, Base64 form the add stores, so the boot receiver reads it
		// like a real entry.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new GeofenceTools.SimpleGeofence("g1", 55.7558, 37.6173, 200, "{\"id\":1}", "Office", "base1"));
		out.close();
		SharedPreferences stored = app.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
		// The "broken" entry does not deserialize. The g1 entry must still be registered despite
		// it.
		stored.edit().putString("g1", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).putString("broken", "@@").commit();
		at(app, 55.7560, 37.6170);
		at(app, 55.70, 37.50);
		// Before the boot nothing watches g1, so these moves report no crossing.
		assertEquals(0, AppHarness.engineCalls(CROSSED).size());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast to the boot receiver, which registers g1 again.
		idle();
		at(app, 55.7560, 37.6170);
		// The last fix before the boot was outside, so this fix is an entry and is reported once.
		assertEquals(1, AppHarness.engineCalls(CROSSED).size());
	}
}
