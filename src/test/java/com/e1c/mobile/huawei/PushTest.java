/*
 * Robolectric tests for HMS push: the device token and delivered messages. DevicePushTokenGetter
 * returns the token joined to the app id with ';' and stores it in the "notifications" preferences
 * under hmsdevicepushtoken. Later reads return that stored value. PushNotificationReceiver is
 * started with the service's intents. A token intent stores the token, and a data intent goes to
 * the engine through NotificationUtils.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.huawei.hms.push.HmsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The Huawei push job: the device's token for the engine, and messages that the push service delivers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/** The push service starts PushNotificationReceiver with the intent, as Android does. */
	private static void deliver(Intent intent)
	{
		// startCommand with flags 0 and start id 1 passes the intent to the service as a real
		// start would.
		Robolectric.buildService(PushNotificationReceiver.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theTokenAndAMessageReachTheEngine()
	{
		App app = AppHarness.launch();
		assertFalse(DevicePushTokenGetter.hasPushToken(app));
		// "token;app id", the app id from the agconnect-services.json asset
		String token = DevicePushTokenGetter.getPushToken(app);
		// The token part is 32 lowercase hex digits, and the app id read from the asset is 0.
		assertTrue(token, token.matches("[0-9a-f]{32};0"));
		assertTrue(DevicePushTokenGetter.hasPushToken(app));
		// A second read gives the stored token back unchanged.
		assertEquals(token, DevicePushTokenGetter.getPushToken(app));

		// App in front: the message goes to the engine, no notification is posted
		deliver(new Intent(HmsMessageService.ACTION).putExtra(HmsMessageService.EXTRA_DATA,
				"{\"text\":\"Order 5 is ready\",\"title\":\"Orders\",\"base\":\"base1\",\"data\":\"{}\"}"));
		// The JSON keys text, title, base and data fill the engine call's fields in the order
		// base, text, title, data.
		assertEquals(Collections.singletonList(
				"NotificationUtils.NativeProcessNotification(\"base1\", \"Order 5 is ready\", \"Orders\", \"{}\", false, false)"),
				AppHarness.engineCalls("NotificationUtils."));
		// No notification is posted to the system while App is in front.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void aNewTokenFromTheServiceIsStoredWithTheAppId()
	{
		App app = AppHarness.launch();
		deliver(new Intent(HmsMessageService.ACTION).putExtra(HmsMessageService.EXTRA_TOKEN, "f00d"));
		assertTrue(DevicePushTokenGetter.hasPushToken(app));
		// A pushed token is stored with the app id added: "f00d" becomes "f00d;0".
		assertEquals("f00d;0", app.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("hmsdevicepushtoken", null));
	}
}
