/*
 * Robolectric tests for the Google geofence path, driving GeofenceTools through Play services'
 * location service as the harness provides it. Results reach the engine as recorded native calls,
 * read through AppHarness.engineCalls. AppHarness.record starts a fresh recording, so the counts
 * and indexes that follow it are relative to the last record. Stored geofences live in the
 * geofences.dat shared preferences, keyed by request id and grouped by owner base. The tests cover
 * adding, reading back, removing, clearing, a refused add, a crossing reaching NotificationUtils,
 * and re-registration after a reboot broadcast.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.PlayHost;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceToolsTest
{
	@Test
	public void geofencesAreAddedListedAndRemovedThroughPlayServices()
	{
		App app = AppHarness.launch();
		// Granting fine location lets Play services accept the adds; the refused-add test leaves
		// it out on purpose.
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GeofenceTools tools = new GeofenceTools(app, 7L);
		tools.addMonitoredRegion("office", 55.75, 37.61, 100, "{\"id\":1}", "Office", "base1");
		// Each add answers asynchronously, so the test waits for the running total of
		// GeofenceTools calls, here the first.
		awaitResult(1);
		tools.addMonitoredRegion("depot", 55.7, 37.6, 50, "{\"id\":2}", "depot", "base1");
		awaitResult(2);
		// The two adds give two identical success reports for handle 7, in call order.
		assertEquals(Collections.nCopies(2, "GeofenceTools.NativeOnOperationFinished(7, true)"), AppHarness.engineCalls("GeofenceTools."));
		assertEquals(Arrays.asList("office", "depot"), PlayHost.locationService.requestIds());
		Object[] regions = tools.getMonitoredRegions("base1");
		assertEquals(2, regions.length);
		// The owner's list is sorted by presentation with case ignored, so "depot" comes before
		// "Office" although it was added second.
		assertEquals("depot", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
		assertEquals("Office", ((GeofenceTools.SimpleGeofence) regions[1]).getGeofencePresentation());
		assertEquals(55.75, ((GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(app, "office")).getLatitude(), 0);

		// A repeated id is removed once.
		AppHarness.record();
		// The duplicate id yields one removal and one report, not two.
		tools.removeMonitoredRegion(new String[] {"office", "office"});
		awaitResult(1);
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(7, true)"), AppHarness.engineCalls("GeofenceTools."));
		assertEquals(Collections.singletonList("depot"), PlayHost.locationService.requestIds());
		assertEquals(1, tools.getMonitoredRegions("base1").length);
		assertNull(GeofenceTools.getMonitoredRegion(app, "office"));

		// no known id: failure at once, without the service
		tools.removeMonitoredRegion(new String[] {"office"});
		// Index 1 follows the successful removal at index 0. The unknown id fails at once, so no
		// wait is needed.
		assertEquals("GeofenceTools.NativeOnOperationFinished(7, false)", AppHarness.engineCalls("GeofenceTools.").get(1));

		tools.clearMonitoredRegions("base1");
		// The third call since the last record is the clear's result: 0 is the removal, 1 the
		// failure and 2 the clear.
		awaitResult(3);
		assertEquals("GeofenceTools.NativeOnOperationFinished(7, true)", AppHarness.engineCalls("GeofenceTools.").get(2));
		assertEquals(Collections.emptyList(), PlayHost.locationService.requestIds());
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		// Clearing the last owner's geofences leaves no entries at all in the store.
		assertEquals(0, app.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().size());
	}

	@Test
	public void anAddThatPlayServicesRefusesKeepsNothing()
	{
		App app = AppHarness.launch();
		GeofenceTools tools = new GeofenceTools(app, 7L);
		// no location permission: Play services refuses the add
		tools.addMonitoredRegion("office", 55.75, 37.61, 100, "{\"id\":1}", "Office", "base1");
		awaitResult(1);
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(7, false)"), AppHarness.engineCalls("GeofenceTools."));
		// A refused add drops the pending geofence, so a later success could not store it by
		// mistake.
		assertNull(tools.lastGeofence);
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		assertNull(GeofenceTools.getMonitoredRegion(app, "office"));
		assertEquals(Collections.emptyList(), PlayHost.locationService.requestIds());
	}

	@Test
	public void anAddedGeofenceIsKeptListedAndItsTransitionReachesTheEngine()
	{
		App app = AppHarness.launch();
		GeofenceTools tools = new GeofenceTools(app, 8L);
		// the location service's answer to an add, as its success listener gets it
		added(tools, "shop", "Shop", "base1");
		added(tools, "depot", "depot", "base1");
		added(tools, "home", "Home", "base2");
		assertEquals(Collections.nCopies(3, "GeofenceTools.NativeOnOperationFinished(8, true)"), AppHarness.engineCalls("GeofenceTools."));

		// a new GeofenceTools reads them back; the owner's are sorted by presentation, case aside
		GeofenceTools again = new GeofenceTools(app, 9L);
		// A second instance reads only the store, so this shows the geofences were persisted and
		// not just held in memory.
		Object[] regions = again.getMonitoredRegions("base1");
		assertEquals(2, regions.length);
		assertEquals("depot", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
		assertEquals("Shop", ((GeofenceTools.SimpleGeofence) regions[1]).getGeofencePresentation());
		// With three geofences kept, 97 more makes 100 and is allowed; 98 would make 101 and is
		// refused.
		assertTrue(again.checkRegionsAddingPossibility(97));
		assertFalse(again.checkRegionsAddingPossibility(98));

		// the location service reports entering "shop": the engine gets it as the owner's notification
		AppHarness.record();
		// The extras are the ones GeofencingEvent reads. The list holds each geofence as
		// marshalled Parcel bytes.
		Intent transition = new Intent(app, GeofenceBroadcastReceiver.class);
		transition.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
		ArrayList<byte[]> fences = new ArrayList<>();
		fences.add(marshall(new Geofence.Builder().setRequestId("shop").setCircularRegion(55.7, 37.6, 100)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()));
		// "unknown" has no stored entry, so it produces no notification; only "shop" reaches the
		// engine.
		fences.add(marshall(new Geofence.Builder().setRequestId("unknown").setCircularRegion(55.7, 37.6, 100)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()));
		transition.putExtra("com.google.android.location.intent.extra.geofence_list", fences);
		new GeofenceBroadcastReceiver().onReceive(app, transition);
		assertEquals(Collections.singletonList("NotificationUtils.NativeProcessNotification(\"base1\", \"Shop\", \"Mobile runtime\", \"{\"id\":\"shop\"}\", true, false)"),
				AppHarness.engineCalls("NotificationUtils."));
		// an error report carries no transition
		new GeofenceBroadcastReceiver().onReceive(app, new Intent().putExtra("gms_error_code", 1000));
		// The count stays at the one notification from the enter event.
		assertEquals(1, AppHarness.engineCalls("NotificationUtils.").size());
	}

	@Test
	public void afterARebootTheStoredGeofencesAreRegisteredAgain()
	{
		App app = AppHarness.launch();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GeofenceTools tools = new GeofenceTools(app, 5L);
		added(tools, "a", "A", "base1");
		added(tools, "b", "B", "base2");
		// Both owners' geofences are registered again, not just one base's. The wait is needed
		// because registration is asynchronous.
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHarness.waitFor(() -> PlayHost.locationService.requestIds().size() == 2);
		// The ids are compared as sets because the order of re-registration is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(PlayHost.locationService.requestIds()));
	}

	private static void awaitResult(int count)
	{
		// This waits until the total since the last record equals count, so callers pass
		// cumulative counts.
		AppHarness.waitFor(() -> AppHarness.engineCalls("GeofenceTools.").size() == count);
	}

	private static void added(GeofenceTools tools, String id, String presentation, String owner)
	{
		// This sets the geofence that the callback keeps in lastGeofence, then reports success
		// with no result. The callback then stores that geofence and tells the engine true, just
		// as a real add would.
		tools.lastGeofence = new GeofenceTools.SimpleGeofence(id, 55.7, 37.6, 100f, "{\"id\":\"" + id + "\"}", presentation, owner);
		new GeofenceOperationCallback(tools, 0).onSuccess(null);
	}

	private static byte[] marshall(Geofence geofence)
	{
		// A Geofence from the Builder is Parcelable. Writing it to a Parcel and marshalling gives
		// the byte form the geofence_list extra carries, and recycle returns the Parcel to its
		// pool.
		Parcel parcel = Parcel.obtain();
		((Parcelable) geofence).writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}
}
