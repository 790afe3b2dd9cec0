package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceToolsTest
{
	@Test
	public void addingWithoutPlayServicesFailsAndStoresNothing()
	{
		App app = AppHarness.launch();
		GeofenceTools tools = new GeofenceTools(app, 7L);
		tools.addMonitoredRegion("office", 55.75, 37.61, 100, "{\"id\":1}", "Office", "base1");
		AppHarness.waitFor(() -> !AppHarness.engineCalls("GeofenceTools.").isEmpty());
		// the location service can't be reached here: the add fails and nothing is kept
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(7, false)"), AppHarness.engineCalls("GeofenceTools."));
		assertNull(tools.lastGeofence);
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		assertNull(GeofenceTools.getMonitoredRegion(app, "office"));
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
		Object[] regions = again.getMonitoredRegions("base1");
		assertEquals(2, regions.length);
		assertEquals("depot", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
		assertEquals("Shop", ((GeofenceTools.SimpleGeofence) regions[1]).getGeofencePresentation());
		assertTrue(again.checkRegionsAddingPossibility(97));
		assertFalse(again.checkRegionsAddingPossibility(98));

		// the location service reports entering "shop": the engine gets it as the owner's notification
		AppHarness.record();
		Intent transition = new Intent(app, GeofenceBroadcastReceiver.class);
		transition.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
		ArrayList<byte[]> fences = new ArrayList<>();
		fences.add(marshall(new Geofence.Builder().setRequestId("shop").setCircularRegion(55.7, 37.6, 100)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()));
		fences.add(marshall(new Geofence.Builder().setRequestId("unknown").setCircularRegion(55.7, 37.6, 100)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()));
		transition.putExtra("com.google.android.location.intent.extra.geofence_list", fences);
		new GeofenceBroadcastReceiver().onReceive(app, transition);
		assertEquals(Collections.singletonList("NotificationUtils.NativeProcessNotification(\"base1\", \"Shop\", \"Mobile runtime\", \"{\"id\":\"shop\"}\", true, false)"),
				AppHarness.engineCalls("NotificationUtils."));
		// an error report carries no transition
		new GeofenceBroadcastReceiver().onReceive(app, new Intent().putExtra("gms_error_code", 1000));
		assertEquals(1, AppHarness.engineCalls("NotificationUtils.").size());
	}

	@Test
	public void removalAsksTheServiceOnlyForKnownIdsAndForgetsThemOnItsSuccess()
	{
		App app = AppHarness.launch();
		GeofenceTools tools = new GeofenceTools(app, 4L);
		added(tools, "a", "A", "base1");
		added(tools, "b", "B", "base1");
		AppHarness.record();

		// no known id: failure at once, without the service
		tools.removeMonitoredRegion(new String[] {"zzz"});
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(4, false)"), AppHarness.engineCalls("GeofenceTools."));

		// a known id: the service can't be reached here, so GeofenceFailureListener reports failure
		AppHarness.record();
		tools.clearMonitoredRegions("base1");
		AppHarness.waitFor(() -> !AppHarness.engineCalls("GeofenceTools.").isEmpty());
		assertEquals(Collections.singletonList("GeofenceTools.NativeOnOperationFinished(4, false)"), AppHarness.engineCalls("GeofenceTools."));
		assertEquals(2, tools.removedGeofences.size());

		// the service's success for the removal forgets both
		new GeofenceOperationCallback(tools, 2).onSuccess(null);
		assertEquals(0, tools.getMonitoredRegions("base1").length);
		assertNull(GeofenceTools.getMonitoredRegion(app, "a"));
		assertEquals(0, app.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().size());
	}

	@Test
	public void afterARebootWithoutPlayServicesNothingIsRegistered()
	{
		App app = AppHarness.launch();
		GeofenceTools tools = new GeofenceTools(app, 5L);
		added(tools, "a", "A", "base1");
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// the stored geofence stays for a later start
		assertEquals("A", ((GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(app, "a")).getGeofencePresentation());
	}

	private static void added(GeofenceTools tools, String id, String presentation, String owner)
	{
		tools.lastGeofence = new GeofenceTools.SimpleGeofence(id, 55.7, 37.6, 100f, "{\"id\":\"" + id + "\"}", presentation, owner);
		new GeofenceOperationCallback(tools, 0).onSuccess(null);
	}

	private static byte[] marshall(Geofence geofence)
	{
		Parcel parcel = Parcel.obtain();
		((Parcelable) geofence).writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}
}
