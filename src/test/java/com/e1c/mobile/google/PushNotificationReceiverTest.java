/*
 * Robolectric tests for Firebase push on the Google build: the device token and incoming messages.
 * DevicePushTokenGetter tries a fresh token read through Firebase, which fails in tests, and falls
 * back to the token PushNotificationReceiver stored on a NEW_TOKEN intent. The receiver passes
 * incoming RECEIVE intents to the engine through NotificationUtils.NativeProcessNotification, with
 * base, text, title and data.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest
{
	@Test
	public void aTokenFromFirebaseIsKeptAndHandedToTheEngine()
	{
		App app = AppHarness.launch();
		// App's start set up the default FirebaseApp from the google-services values
		assertSame(app.getApplication(), FirebaseApp.getInstance().getApplicationContext());
		// Nothing has been stored yet, so the fallback has nothing to give.
		assertFalse(DevicePushTokenGetter.hasPushToken(app));
		// the fresh read goes through Firebase installations, whose server can't be reached here, to
		// Play services' token service, which would ask Google's servers and is not bound here: no token
		assertNull(readToken(app));
		// The failure is logged under FirebaseMessaging, with the installations exception as its
		// cause.
		assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
				.anyMatch(log -> log.throwable != null && log.throwable.getCause() instanceof FirebaseInstallationsException));
		PushNotificationReceiver service = Robolectric.buildService(PushNotificationReceiver.class).create().get();
		// Firebase Cloud Messaging hands a new token to the app's messaging service
		service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
		// handleIntent stores the token that came with NEW_TOKEN, so a token is now known.
		assertTrue(DevicePushTokenGetter.hasPushToken(app));
		// the fresh read fails, so the kept token is given
		assertEquals("token-1", readToken(app));
		// an empty token keeps the last one
		service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", ""));
		// An empty token is not stored, so the fallback still gives "token-1".
		assertEquals("token-1", readToken(app));
	}

	/** Reads the token as the engine does, on a thread of its own, while the main looper runs. */
	private static String readToken(App app)
	{
		// A one-element array lets the lambda hand its result back to this thread.
		String[] token = new String[1];
		// getPushToken blocks on Firebase, so it runs off the main thread. Otherwise the main
		// looper it waits on could not run.
		Thread engine = new Thread(() -> token[0] = DevicePushTokenGetter.getPushToken(app));
		engine.start();
		AppHarness.waitFor(() -> !engine.isAlive());
		return token[0];
	}

	@Test
	public void aMessageReachesTheEngineWithTheNotificationsTitleAndText()
	{
		App app = AppHarness.launch();
		PushNotificationReceiver service = Robolectric.buildService(PushNotificationReceiver.class).create().get();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("google.message_id", "m1").putExtra("from", "sender")
				.putExtra("base", "base1").putExtra("text", "Data text").putExtra("data", "{\"k\":1}");
		service.handleIntent(message);
		// A data message without a title gets the default "Mobile runtime" title.
		assertEquals(Collections.singletonList("NotificationUtils.NativeProcessNotification(\"base1\", \"Data text\", \"Mobile runtime\", \"{\"k\":1}\", false, false)"),
				AppHarness.engineCalls("NotificationUtils."));

		// a notification message: its title and body win over data keys of the same names
		AppHarness.record();
		// "gcm.n.e" = "1" marks a notification message, so title and body come from the gcm.n
		// keys.
		Intent notification = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("google.message_id", "m2").putExtra("gcm.n.e", "1")
				.putExtra("gcm.n.title", "Title").putExtra("gcm.n.body", "Body")
				.putExtra("base", "base1").putExtra("text", "Data text").putExtra("title", "Data title");
		service.handleIntent(notification);
		// With no "data" extra, the engine gets an empty data string.
		assertEquals(Collections.singletonList("NotificationUtils.NativeProcessNotification(\"base1\", \"Body\", \"Title\", \"\", false, false)"),
				AppHarness.engineCalls("NotificationUtils."));
	}
}
