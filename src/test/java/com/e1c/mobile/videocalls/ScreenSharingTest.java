/*
 * Plays the system's part in a screen-sharing session. The sharing service's binding is pointed at
 * a created instance, and RTCProcessImpl is asked for a screen stream. Sharing is then started on
 * another thread, because that call waits for the user's answer. Meanwhile the test thread picks
 * up the capture request and answers it with the consent() result. Messages that RTCProcessImpl
 * sends back are read in order with CallSessionTest.next.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Screen sharing as the engine starts it: the user's consent to the screen capture, the sharing
 * service in the foreground with its notification, and the capture's start and stop reported back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest
{
	/** What the system's consent screen answers: the projection that the app may capture through. */
	private static Intent consent()
	{
		Binder binder = new Binder();
		// The interface is attached under its AIDL descriptor, so queryLocalInterface on this
		// binder yields the default projection instead of a remote proxy.
		binder.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
		Bundle extras = new Bundle();
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
		return new Intent().putExtras(extras);
	}

	@Test
	public void consentStartsTheSharingServiceAndTheCapture() throws Exception
	{
		App app = AppHarness.launch();
		Application application = app.getApplication();
		ServiceController<VoIPScreenSharingService> sharing = Robolectric.buildService(VoIPScreenSharingService.class).create();
		// Makes the app's bind to VoIPScreenSharingService connect to the created instance, whose
		// foreground notification is read afterwards.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, VoIPScreenSharingService.class), sharing.get().onBind(null));
		RTCProcessImpl rtc = new RTCProcessImpl();
		// A screen stream must exist before sharing starts; onNewMediaStream confirms that it was
		// made.
		rtc.sendMessage("{\"type\":\"makeScreenStream\",\"peerId\":2}");
		assertEquals("onNewMediaStream", CallSessionTest.next(rtc).getString("type"));

		// The engine's thread waits for the user's answer to the capture request.
		Thread engine = new Thread(() -> rtc.sendMessage("{\"type\":\"startScreenSharing\"}"));
		engine.start();
		ShadowActivity shadow = shadowOf(app);
		// A one-element array lets the lambda below store the request it finds.
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		AppHarness.waitFor(() -> (request[0] = shadow.getNextStartedActivityForResult()) != null);
		// The capture request is expected to use request code 9000; a request with another code
		// fails here.
		assertEquals(9000, request[0].requestCode);
		shadow.receiveResult(request[0].intent, Activity.RESULT_OK, consent());
		// Waits at most 10 seconds for the engine's call to return once the consent result has
		// been delivered.
		engine.join(10000);
		// The foreground notification appears asynchronously after consent, so it is polled for.
		AppHarness.waitFor(() -> shadowOf(sharing.get()).getLastForegroundNotification() != null);

		Notification notification = shadowOf(sharing.get()).getLastForegroundNotification();
		assertEquals(app.getString(R.string.screen_sharing_title), notification.extras.getString(Notification.EXTRA_TITLE));
		JSONObject started = CallSessionTest.next(rtc);
		assertEquals("onLocalScreenSharing", started.getString("type"));
		assertTrue(started.getBoolean("enabled"));

		// Stopping is reported back as the same message type, with enabled false.
		rtc.sendMessage("{\"type\":\"stopScreenSharing\"}");
		JSONObject stopped = CallSessionTest.next(rtc);
		assertEquals("onLocalScreenSharing", stopped.getString("type"));
		assertFalse(stopped.getBoolean("enabled"));
	}
}
