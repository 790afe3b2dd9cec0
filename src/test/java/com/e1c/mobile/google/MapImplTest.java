package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.util.Collections;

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
		MapImpl.show(app, 5L, new String[] {"Office", "Depot"}, new double[] {55.75, 37.61, 59.93, 30.31});
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MapImpl.class.getName(), started.getComponent().getClassName());

		ActivityController<MapImpl> controller = Robolectric.buildActivity(MapImpl.class, started).setup();
		MapImpl map = controller.get();
		assertEquals(5L, map.nativeHandle);
		assertEquals(2, map.markerOptions.size());
		assertEquals("Depot", map.markerOptions.get(1).getTitle());
		assertEquals(59.93, map.markerOptions.get(1).getPosition().latitude, 0);
		assertEquals(30.31, map.latLngs.get(1).longitude, 0);
		// Google's map can't be made without Play services here: no map is handed back
		assertNull(map.map);

		map.finish();
		assertEquals(Collections.singletonList("MapImpl.NativeOnFinish(5)"), AppHarness.engineCalls("MapImpl."));
	}
}
