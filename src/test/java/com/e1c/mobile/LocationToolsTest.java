/*
 * Exercises LocationTools against Robolectric's LocationManager shadow, with the GPS and network
 * providers enabled and location permissions granted in setUp. Fixes are fed through
 * simulateLocation and the main looper is idled, since listener callbacks run there. Fixes
 * reaching the engine are counted in the NativeOnLocationChanged log by request handle and by the
 * 21 the tools were made with. The tests cover provider queries, filtering of continuous updates,
 * single updates, status listening, and the bound service that keeps background requests in the
 * foreground while App is paused.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** The location job: LocationTools, its provider listener and the background tracking service. */
@RunWith(RobolectricTestRunner.class)
public class LocationToolsTest
{
	private App app;
	private LocationTools tools;
	private ShadowLocationManager locations;

	@Before
	public void setUp()
	{
		app = AppHarness.launch();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The 21 passed here appears in every engine call this instance makes.
		tools = new LocationTools(21);
		locations = shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Delivers a fix as the provider does; listeners hear on the main looper. */
	private void deliver(Location location)
	{
		locations.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enable(String provider, boolean enabled)
	{
		locations.setProviderEnabled(provider, enabled);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location at(String provider, double latitude, long time)
	{
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(37.6);
		location.setTime(time);
		// Elapsed realtime comes from the same millisecond value times 1,000,000, so both clocks
		// show the same gap between fixes.
		location.setElapsedRealtimeNanos(time * 1000000);
		return location;
	}

	private static int fixes(long handle)
	{
		// The prefix holds both the handle and 21, so fixes for other requests are not counted.
		return AppHarness.engineCalls("LocationTools.NativeOnLocationChanged(" + handle + ", 21, ").size();
	}

	@Test
	public void providersAndTheLastLocation()
	{
		List<String> names = new ArrayList<>();
		// getProviders returns plain objects that are LocationProvider instances.
		for (Object provider : tools.getProviders(false))
			names.add(((LocationProvider)provider).getName());
		assertTrue(names.toString(), names.contains(LocationManager.GPS_PROVIDER) && names.contains(LocationManager.NETWORK_PROVIDER));

		Location last = at(LocationManager.GPS_PROVIDER, 55.75, 1000);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		assertEquals(last.getLatitude(), tools.getLastLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);

		assertTrue(tools.getEnabled());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(tools.getProviderEnabled(LocationManager.GPS_PROVIDER));
		// getEnabled stays true while either provider is on and turns false only once both are
		// off.
		assertTrue(tools.getEnabled());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(tools.getEnabled());
	}

	@Test
	public void updatesPassOnlyPastTheDistanceLimitUntilStopped()
	{
		// The first fix passes even where the last known location already stood.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 55.75, 1000));
		// The fixes below are held to a distance limit and a minimum time since the last passed
		// fix, both set by the arguments here.
		LocationTools.LocationChangeHandler handler = tools.startProvider(31, LocationManager.GPS_PROVIDER, 50, 2.5, false);
		deliver(at(LocationManager.GPS_PROVIDER, 55.75, 10000));
		// About 11 m from the last fix: too close; about 111 m: far enough.
		deliver(at(LocationManager.GPS_PROVIDER, 55.7501, 12000));
		deliver(at(LocationManager.GPS_PROVIDER, 55.751, 14000));
		// A fix that the platform hands over early, 111 m on but 2 s after the last: too soon.
		handler.onLocationChanged(at(LocationManager.GPS_PROVIDER, 55.752, 16000));
		assertEquals(2, fixes(31));

		tools.stopProvider(handler);
		// Once stopped, the provider no longer reaches the handler, so the count stays at 2.
		deliver(at(LocationManager.GPS_PROVIDER, 55.76, 16000));
		assertEquals(2, fixes(31));
	}

	@Test
	public void singleUpdateReportsOneFix()
	{
		tools.startSingleUpdate(41, LocationManager.NETWORK_PROVIDER, false);
		deliver(at(LocationManager.NETWORK_PROVIDER, 55.75, 10000));
		// The second fix, though farther and later, is not reported: a single update ends after
		// one fix.
		deliver(at(LocationManager.NETWORK_PROVIDER, 55.76, 20000));
		assertEquals(1, fixes(41));
	}

	@Test
	public void providerStatusChangesReachTheEngineWhileListening()
	{
		tools.startProviderStatusListener();
		enable(LocationManager.GPS_PROVIDER, false);
		enable(LocationManager.GPS_PROVIDER, true);
		tools.stopProviderStatusListener();
		// Only the two changes made while listening reach the engine, each with the provider name
		// and its new state.
		enable(LocationManager.GPS_PROVIDER, false);

		assertEquals(List.of("LocationTools.NativeOnProviderStatusChanged(21, \"gps\", false)",
				"LocationTools.NativeOnProviderStatusChanged(21, \"gps\", true)"),
			AppHarness.engineCalls("LocationTools.NativeOnProviderStatusChanged("));
	}

	@Test
	public void backgroundTrackingKeepsTheServiceInTheForegroundWhilePaused()
	{
		ShadowApplication application = shadowOf(app.getApplication());
		LocationForegroundService service = Robolectric.setupService(LocationForegroundService.class);
		// A bind to LocationForegroundService is answered with this service's binder, so tools can
		// receive this instance.
		application.setComponentNameAndServiceForBindService(new ComponentName(app, LocationForegroundService.class), service.onBind(null));

		// Without the background permission the request runs in the foreground only.
		LocationTools.LocationChangeHandler foregroundOnly = tools.startProvider(51, LocationManager.GPS_PROVIDER, 0, 1, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tools.activePassiveCount);
		assertTrue(application.getBoundServiceConnections().isEmpty());

		application.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		LocationTools.LocationChangeHandler handler = tools.startProvider(52, LocationManager.GPS_PROVIDER, 0, 1, true);
		shadowOf(Looper.getMainLooper()).idle();
		// With the permission granted, the binding completes on the main looper and tools keeps
		// the service.
		assertSame(service, tools.foregroundService);

		// Pausing App puts the service in the foreground with its own notification id on the
		// default channel.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(0x70000001, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("1c_mobile_channel_default", notification.getChannelId());

		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		// Resuming App takes the service out of the foreground again.
		assertTrue(shadowOf(service).isForegroundStopped());

		// Stopping the foreground-only request leaves the background one its service.
		tools.stopProvider(foregroundOnly);
		assertSame(service, tools.foregroundService);
		// Stopping the last background request drops the service and unbinds the connection tools
		// used for it.
		tools.stopProvider(handler);
		assertNull(tools.foregroundService);
		assertTrue(application.getUnboundServiceConnections().contains(tools.serviceConnection));
	}
}
