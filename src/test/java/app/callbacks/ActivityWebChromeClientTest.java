package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.huawei.opendevice.open.BaseWebActivity;
import com.huawei.opendevice.open.InjectableBaseWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The web settings screen's callbacks: the page's progress and script, and its events. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebChromeClientTest
{
	static class EventScreen extends BaseWebActivity implements AnalyticsEvent
	{
		final List<ZeroCallback> events = new ArrayList<>();

		@Override
		public void dispatchEvent(ZeroCallback event)
		{
			events.add(event);
		}
	}

	@Test
	public void thePagesProgressAndLoadedScriptReachTheScreen()
	{
		InjectableBaseWebActivity screen = Robolectric.buildActivity(InjectableBaseWebActivity.class).create().get();
		new ActivityWebChromeClient(screen).onProgressChanged(new WebView(screen), 60);
		assertEquals(60, screen.progress);

		JsScriptBridge bridge = new JsScriptBridge();
		bridge.activity = screen;
		bridge.notifyScriptLoaded();
		assertTrue(screen.scriptLoaded);
	}

	@Test
	public void eventsAreForwardedToTheScreenWhileItLives()
	{
		EventScreen screen = new EventScreen();
		WeakEventForwarder forwarder = new WeakEventForwarder(screen);
		ZeroCallback event = new ZeroCallback();
		forwarder.dispatchEvent(event);
		assertSame(event, screen.events.get(0));

		forwarder.target.clear();
		forwarder.dispatchEvent(new ZeroCallback());
		assertEquals(1, screen.events.size());
	}
}
