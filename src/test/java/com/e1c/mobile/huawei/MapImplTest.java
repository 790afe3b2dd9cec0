/*
 * Robolectric tests for the HMS map screen. MapImpl.show starts the activity with handle 9, titles
 * and paired coordinates. After setup the main looper is idled so the asynchronous map-ready
 * callback adds the markers and moves the camera. Finishing the activity reports NativeOnFinish
 * with the handle.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.huawei.hms.maps.HuaweiMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The Huawei map job: MapImpl shows the engine's points and tells the engine when it closes. */
@RunWith(RobolectricTestRunner.class)
public class MapImplTest
{
	private static MapImpl open(App app, String[] titles, double[] coordinates)
	{
		MapImpl.show(app, 9L, titles, coordinates);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MapImpl.class.getName(), started.getComponent().getClassName());
		MapImpl map = Robolectric.buildActivity(MapImpl.class, started).setup().get();
		// The map is delivered asynchronously, so idling is needed before its markers and camera
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	@Test
	public void thePointsAreShownAndClosingTellsTheEngine()
	{
		App app = AppHarness.launch();
		MapImpl activity = open(app, new String[] {"Office", "Depot"}, new double[] {55.76, 37.62, 55.70, 37.50});
		HuaweiMap map = activity.map;
		assertEquals(2, map.markers.size());
		assertEquals("Office", map.markers.get(0).getTitle());
		assertEquals(55.70, map.markers.get(1).getPosition().latitude, 0);
		// The device's own location is not shown on this map.
		assertFalse(map.myLocationEnabled);
		// the camera goes to the middle of the points
		assertEquals(55.73, map.cameraTarget.latitude, 1e-9);
		// Midpoint of the two points: (55.76 + 55.70) / 2 = 55.73 and (37.62 + 37.50) / 2 = 37.56.
		assertEquals(37.56, map.cameraTarget.longitude, 1e-9);

		activity.finish();
		assertEquals(Collections.singletonList("MapImpl.NativeOnFinish(9)"), AppHarness.engineCalls("MapImpl."));
	}

	@Test
	public void onePointGetsStreetZoomAndNoPointsLeaveTheCamera()
	{
		App app = AppHarness.launch();
		HuaweiMap one = open(app, new String[] {"Office"}, new double[] {55.76, 37.62}).map;
		assertEquals(55.76, one.cameraTarget.latitude, 0);
		// A single point is the target itself, at zoom 15.
		assertEquals(15f, one.cameraZoom, 0);

		HuaweiMap none = open(app, new String[0], new double[0]).map;
		assertEquals(0, none.markers.size());
		// With no points the camera is never moved, so no target is set.
		assertNull(none.cameraTarget);
	}
}
