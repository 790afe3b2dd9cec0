/*
 * Tests MapImpl, the map screen the engine opens through App. show starts the activity and open
 * plays it through Android's start-up. The test then reads the configuration it put into
 * MapConfigHolder and the markers on its MapView. Coordinates come as one flat array of latitude
 * and longitude pairs, one pair per name. Both the map key and the geocoding token come from the
 * manifest metadata key written with setMetaData.
 */
package com.e1c.mobile.rustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.map.LatLon;
import app.map.MapDepsContainer;
import app.map.MarkerEntity;
import app.map.config.MapConfigHolder;
import app.map.config.MapViewConfig;
import app.map.model.MapStyle;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import geo.search.GeocodeClient;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.maps.sdk.views.MapView;

@RunWith(RobolectricTestRunner.class)
public class MapImplTest
{
	@Before
	public void noTokenReadYet()
	{
		// GeocodeClient keeps the token in a static field; clearing it keeps a token read in one
		// test from showing up in the next.
		GeocodeClient.serviceToken = null;
	}

	/** The map that the engine asked App to show, started as Android starts it. */
	private static MapImpl open(App app)
	{
		// Takes the intent that show started on the app, so each call of open consumes one started
		// activity, in the order they were started.
		Intent started = shadowOf(app).getNextStartedActivity();
		ActivityController<MapImpl> controller = Robolectric.buildActivity(MapImpl.class, started).setup();
		// Runs what the activity posted during setup, so the map config and markers exist before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void thePointsAreShownAroundTheirCentreAndClosingTellsTheEngine()
	{
		App app = AppHarness.launch();
		DevicePushTokenGetterTest.setMetaData(app, "ru.rustore.sdk.geo.SERVICE_TOKEN", "geo-key");
		assertTrue(MapImpl.hasApiKey(app));
		MapImpl.show(app, 42L, new String[] {"Office", "Store"}, new double[] {55.0, 37.0, 57.0, 39.5});
		MapImpl map = open(app);

		MapViewConfig config = MapConfigHolder.config;
		assertEquals("geo-key", config.getApiKey());
		// The centre is the midpoint of the points' extent: latitude (55.0 + 57.0) / 2 = 56.0 and
		// longitude (37.0 + 39.5) / 2 = 38.25.
		assertEquals(new LatLon(56.0, 38.25), config.getStartOptions().getCenter());
		assertEquals(10f, config.getStartOptions().getZoomLevel(), 0f);
		assertEquals(MapStyle.MAIN, config.getStartOptions().getStyle());

		MapDepsContainer shown = ((MapView) map.findViewById(R.id.mapView)).e;
		List<MarkerEntity> markers = shown.getMarkers();
		assertEquals(2, markers.size());
		// Markers take their position in the input as their id, so the second point, Store, is "1"
		// and carries its own coordinates.
		assertEquals("1", markers.get(1).getId());
		assertEquals(57.0, markers.get(1).getCoordinates().getLatitude(), 0);
		assertEquals(39.5, markers.get(1).getCoordinates().getLongitude(), 0);

		map.finish();
		// Finishing the map reports once to the engine, with the handle given to show.
		assertEquals(Collections.singletonList("MapImpl.NativeOnFinish(42)"), AppHarness.engineCalls("MapImpl."));
	}

	@Test
	public void oneOrNoPointAndNoServiceToken()
	{
		App app = AppHarness.launch();
		assertFalse(MapImpl.hasApiKey(app));
		// Without a token, both geocoding directions answer null.
		assertNull(MapImpl.getAddressByLocation(app, 55.75, 37.62));
		assertNull(MapImpl.getLocationByAddress(app, "Moscow"));

		DevicePushTokenGetterTest.setMetaData(app, "ru.rustore.sdk.geo.SERVICE_TOKEN", "geo-key");
		// a single point is itself the centre
		MapImpl.show(app, 1L, new String[] {"Office"}, new double[] {55.0, 37.0});
		open(app);
		assertEquals(new LatLon(55.0, 37.0), MapConfigHolder.config.getStartOptions().getCenter());
		// no points: the whole world
		MapImpl.show(app, 2L, new String[0], new double[0]);
		open(app);
		assertEquals(new LatLon(0.0, 0.0), MapConfigHolder.config.getStartOptions().getCenter());
		assertEquals(0f, MapConfigHolder.config.getStartOptions().getZoomLevel(), 0f);
	}
}
