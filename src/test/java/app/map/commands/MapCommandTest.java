package app.map.commands;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import app.map.MapLocation;
import app.map.model.CameraOptions;
import app.map.model.LatLng2;
import app.map.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scripts that the map's commands give its page to run. */
@RunWith(RobolectricTestRunner.class)
public class MapCommandTest
{
	@Test
	public void flyToPutsLongitudeFirstAndKeepsTheMapsZoomWhenNoneIsGiven()
	{
		MapCommand fly = new MapCommand(new LatLng2(55.7, 37.6), true, null, new CameraOptions(null, null));
		assertEquals("controller.flyTo({center: [37.6, 55.7], zoom: controller.map.getZoom(), animate: true,"
				+ " duration: 2000, curve: 1.42, bearing: null,padding: {top: null, left: null, right: null, bottom: null}});",
				fly.getScript());

		MapCommand given = new MapCommand(new LatLng2(1.5, 2.5), false, 300, new CameraOptions(12.0, 90.0));
		assertEquals("controller.flyTo({center: [2.5, 1.5], zoom: 12.0, animate: false, duration: 300, curve: 1.42,"
				+ " bearing: 90.0,padding: {top: null, left: null, right: null, bottom: null}});", given.getScript());
	}

	@Test
	public void addMarkerNamesTheMarkerItsPointLevelAlignmentAndSize()
	{
		MapMarker marker = new MapMarker("m1", 32, 48, Position.TOP_LEFT, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		MapCommand add = new MapCommand(new MapLocation(55.7, 37.6, null, null, null, null), marker, 2);
		assertEquals("controller.addMarker('m1', [37.6, 55.7], '2','topLeft', 32, 48, 0, 0);", add.getScript());
	}

	@Test
	public void zoomCommandsCarryTheirLevelAndAnimation()
	{
		assertEquals("controller.setZoom(3.0, true);", new SetZoomCommand(3f, true).getScript());
		assertEquals("controller.zoomIn(0.5, false);", new ZoomInCommand(0.5f, false).getScript());
		assertEquals("controller.zoomOut(1.0, true);", new ZoomOutCommand(1f, true).getScript());
	}
}
