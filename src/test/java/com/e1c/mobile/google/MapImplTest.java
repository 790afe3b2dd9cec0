/*
 * Robolectric tests for the Google map screen. MapImpl.show starts the MapImpl activity with the
 * engine's handle, titles and a flat latitude, longitude array. The built activity keeps them as
 * marker options and LatLngs, then hands them to the map fragment's renderer. The tests check the
 * markers, the camera placed for two, one and zero points, and that finishing reports
 * NativeOnFinish with the handle.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import java.util.Collections;

import playservices.maps.MapRendererStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapImplTest
{
	@Test
	public void theMapShowsTheEnginesPointsAndTellsTheEngineWhenClosed()
	{
		App app = AppHarness.launch();
		// The coordinates come in pairs, so {55.75, 37.61, 59.93, 30.31} gives Office at (55.75,
		// 37.61) and Depot at (59.93, 30.31).
		MapImpl.show(app, 5L, new String[] {"Office", "Depot"}, new double[] {55.75, 37.61, 59.93, 30.31});
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MapImpl.class.getName(), started.getComponent().getClassName());

		// setup runs create, start and resume, so the map is ready before the asserts.
		ActivityController<MapImpl> controller = Robolectric.buildActivity(MapImpl.class, started).setup();
		MapImpl map = controller.get();
		assertEquals(5L, map.nativeHandle);
		assertEquals(2, map.markerOptions.size());
		assertEquals("Depot", map.markerOptions.get(1).getTitle());
		assertEquals(59.93, map.markerOptions.get(1).getPosition().latitude, 0);
		assertEquals(30.31, map.latLngs.get(1).longitude, 0);
		// the map fragment's renderer (Play services' maps module) draws both points, the camera on their middle
		assertNotNull(map.map);
		MapRendererStandIn renderer = renderer(map);
		assertEquals(2, renderer.getMarkers().size());
		assertEquals("Office", renderer.getMarkers().get(0).getTitle());
		// The camera target is the midpoint: (55.75 + 59.93) / 2 = 57.84 and (37.61 + 30.31) / 2 =
		// 33.96.
		assertEquals(57.84, renderer.getCamera().target.latitude, 1e-9);
		assertEquals(33.96, renderer.getCamera().target.longitude, 1e-9);
		assertEquals(5f, renderer.getCamera().zoom, 0);

		// Finishing the screen is what sends NativeOnFinish with handle 5 to the engine.
		map.finish();
		assertEquals(Collections.singletonList("MapImpl.NativeOnFinish(5)"), AppHarness.engineCalls("MapImpl."));
	}

	@Test
	public void onePointIsShownCloseAndNoPointLeavesTheCameraAlone()
	{
		App app = AppHarness.launch();
		MapImpl.show(app, 6L, new String[] {"Office"}, new double[] {55.75, 37.61});
		MapImpl one = Robolectric.buildActivity(MapImpl.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// A single point is the target itself, shown at zoom 15.
		assertEquals(55.75, renderer(one).getCamera().target.latitude, 0);
		assertEquals(15f, renderer(one).getCamera().zoom, 0);

		MapImpl.show(app, 7L, new String[0], new double[0]);
		MapImpl none = Robolectric.buildActivity(MapImpl.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(0, renderer(none).getMarkers().size());
		// With no points the camera is never moved, so it keeps its default zoom of 0.
		assertEquals(0f, renderer(none).getCamera().zoom, 0);
	}

	private static MapRendererStandIn renderer(MapImpl map)
	{
		// The renderer is the first child of the view of the fragment in R.id.map_layout.
		ViewGroup fragment = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map_layout).getView();
		return (MapRendererStandIn) fragment.getChildAt(0);
	}
}
