package app.map.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.marker.LocationSettingsEvent;
import app.marker.LocationStatusEvent;
import app.marker.MoveEndEvent;
import app.marker.UnknownEvent;

import com.squareup.moshi.Moshi;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.brisarex.geo.mapssdk.map.webview.JsResultsConverter;
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent;
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter;
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultScreenLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The map page's messages, as its script posts them to the bridge, and its answers. */
@RunWith(RobolectricTestRunner.class)
public class MapEventBridgeTest
{
	private final List<Object> events = new ArrayList<>();

	private MapEventBridge bridge()
	{
		MapEventBridge bridge = new MapEventBridge(new MapJsonEventConverter(),
				new Moshi.Builder().build().adapter(JsonEvent.class), new Handler(Looper.getMainLooper()));
		bridge.subscribe(event -> {
			events.add(event);
			return Unit.INSTANCE;
		});
		return bridge;
	}

	@Test
	public void pageEventsReachTheSubscribersAsMapEvents() throws IOException
	{
		MapEventBridge bridge = bridge();
		bridge.postMessage("{\"type\":\"moveEnd\",\"userInitiated\":true,\"coords\":{\"lat\":55.75,\"lng\":37.61},"
				+ "\"zoom\":12.5,\"bounds\":{\"_sw\":{\"lat\":55.7,\"lng\":37.5},\"_ne\":{\"lat\":55.8,\"lng\":37.7}}}");
		bridge.postMessage("{\"type\":\"touch\",\"coords\":{\"lat\":1.0,\"lng\":2.0},\"uiCoords\":[120.0,48.5]}");
		bridge.postMessage("{\"type\":\"longPress\",\"userInitiated\":true,\"coords\":{\"lat\":3.0,\"lng\":4.0},\"uiCoords\":[7.0,8.0]}");
		bridge.postMessage("{}");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, events.size());
		MoveEndEvent move = (MoveEndEvent) events.get(0);
		assertTrue(move.isUserInitiated());
		assertEquals(55.75, move.lat, 0);
		assertEquals(12.5, move.zoom, 0);
		assertEquals(55.7, move.bounds.southwest.latitude, 0);
		assertEquals(37.7, move.bounds.northeast.longitude, 0);
		LocationSettingsEvent touch = (LocationSettingsEvent) events.get(1);
		assertEquals(2.0, touch.lng, 0);
		assertEquals(120.0, touch.screenLocation.x, 0);
		assertEquals(48.5, touch.screenLocation.y, 0);
		LocationStatusEvent press = (LocationStatusEvent) events.get(2);
		assertTrue(press.isUserInitiated());
		assertEquals(3.0, press.lat, 0);
		assertTrue(events.get(3) instanceof UnknownEvent);
	}

	@Test
	public void aMessageThatIsNoJsonPostsNothing()
	{
		MapEventBridge bridge = bridge();
		assertThrows(IOException.class, () -> bridge.postMessage("{\"type\":"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}

	@Test
	public void theScriptsAnswersAreRead() throws IOException
	{
		JsResultsConverter converter = new JsResultsConverter(new Moshi.Builder().build());
		JsResultScreenLocation point = converter.convertToJsResultScreenLocation("{\"x\":10.5,\"y\":20}");
		assertEquals(10.5, point.x, 0);
		assertEquals(20, point.y, 0);
		assertEquals(-33.9, converter.convertToJsResultGetCoordinates("{\"lat\":-33.9,\"lng\":151.2}").lat, 0);
	}
}
