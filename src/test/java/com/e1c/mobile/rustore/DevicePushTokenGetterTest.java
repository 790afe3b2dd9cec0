/*
 * Checks the push integration end to end under Robolectric. A project id in the manifest metadata
 * lets DevicePushTokenGetter make a client and a token. Pushes delivered to
 * PushNotificationReceiver then go to the engine while the app is in front, and into a system
 * notification once it is in the background. Without a project id no client exists, and the token
 * falls back to the last one the push host delivered through the service. setMetaData is shared
 * with MapImplTest for putting keys into the app's metadata.
 */
package com.e1c.mobile.rustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pushclient.PushClient;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;
import vkpns.VkpnsClient;

@RunWith(RobolectricTestRunner.class)
public class DevicePushTokenGetterTest
{
	@Before
	public void noPushClientYet()
	{
		// Both client holders are static, so they are reset before every test; otherwise a client
		// made by one test could decide the other's no-client case depending on run order.
		PushClient.initialized = false;
		VkpnsClient.instance = null;
	}

	/** The push project id that the app's manifest gives. */
	static void setMetaData(Context context, String key, String value)
	{
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// An app without metadata has a null Bundle, so one is made before the first key is put.
		if (info.applicationInfo.metaData == null)
			info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString(key, value);
	}

	/** Delivers a push to the app's service as the push host does. */
	private static void deliver(Intent intent)
	{
		// Creates the service and sends it one start command with flags 0 and start id 1, the way
		// the system hands over the intent.
		Robolectric.buildService(PushNotificationReceiver.class, intent).create().startCommand(0, 1);
	}

	private static Intent message(String title, String body, String base)
	{
		// The "data" extra is itself a Bundle holding the base name and an empty JSON payload; the
		// engine call below shows both passed through.
		Bundle data = new Bundle();
		data.putString("base", base);
		data.putString("data", "{}");
		return new Intent(RuStoreMessagingService.ACTION_MESSAGE).putExtra("message_id", "m1").putExtra("data", data)
				.putExtra("title", title).putExtra("body", body);
	}

	@Test
	public void theTokenReachesTheEngineAndAPushIsShownAndReported()
	{
		App app = AppHarness.launch();
		setMetaData(app, "ru.rustore.sdk.pushclient.PUSH_PROJECT_ID", "project-1");
		DevicePushTokenGetter.init(app.getApplication());
		assertTrue(DevicePushTokenGetter.checkPushServices(app));
		String token = DevicePushTokenGetter.getPushToken(app);
		// The token doubles as the failure message, and it must begin with the project id and a
		// colon.
		assertTrue(token, token.startsWith("project-1:"));
		// A second request gives the same token, so it is kept rather than made anew on each call.
		assertEquals(token, DevicePushTokenGetter.getPushToken(app));
		assertTrue(DevicePushTokenGetter.hasPushToken(app));

		// App in front: the engine takes the push
		deliver(message("Order", "Ready", "base1"));
		// The arguments reach the engine as base, body, title, payload and two false flags. No
		// notification is posted for this push, which is why the background case later sees
		// exactly one.
		assertEquals(Collections.singletonList(
				"NotificationUtils.NativeProcessNotification(\"base1\", \"Ready\", \"Order\", \"{}\", false, false)"),
				AppHarness.engineCalls("NotificationUtils."));

		// App in the background: it is shown too
		AppHarness.controller.pause().stop();
		deliver(message("Order", "Shipped", "base1"));
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Order", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Shipped", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void withoutAClientTheLastTokenTheServiceGaveIsKept()
	{
		App app = AppHarness.launch();
		// no project id in the manifest: the client stays unset
		DevicePushTokenGetter.init(app.getApplication());
		assertFalse(DevicePushTokenGetter.checkPushServices(app));
		assertNull(DevicePushTokenGetter.getPushToken(app));
		assertFalse(DevicePushTokenGetter.hasPushToken(app));

		deliver(new Intent(RuStoreMessagingService.ACTION_NEW_TOKEN).putExtra("token", "host-token"));
		// An empty token is delivered after a real one and does not replace it.
		deliver(new Intent(RuStoreMessagingService.ACTION_NEW_TOKEN).putExtra("token", ""));
		assertEquals("host-token", DevicePushTokenGetter.getPushToken(app));
		assertTrue(DevicePushTokenGetter.hasPushToken(app));
	}
}
