/*
 * Follows local notifications from scheduling to the engine.
 * PushNotificationService.addLocalNotification returns null on success; given a future time it
 * sets an alarm for that time, and a fired alarm or a tapped notification ends in
 * NotificationUtils.NativeProcessNotification. Whether App is in front decides the path: in front
 * the engine is told and nothing is posted, while stopped the notification is posted and the
 * engine hears of it only on a tap. NotificationUtils also keeps one channel per sound and makes
 * it again under a new id when an existing channel's sound differs.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.e1c.mobile.common.NotificationUtils;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest
{
	@Test
	public void aScheduledNotificationFiresIntoTheRunningApp()
	{
		App app = AppHarness.launch();
		long at = System.currentTimeMillis() + 60000;
		assertNull(PushNotificationService.addLocalNotification(app, "Meeting", "Reminder", "{\"id\":1}", "base1", at, 0, null, 0));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The alarm is set for exactly the requested wall-clock time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at, alarm.triggerAtTime);

		// the time comes: LocalNotificationReceiver hands it to the engine, App being in front
		alarms.fireAlarm(alarm);
		// Runs the alarm's receiver, which is delivered on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The arguments come in the order base, text, title, data; the last flag is false here and
		// true when the notification comes back through a tap.
		assertEquals(Collections.singletonList(
				"NotificationUtils.NativeProcessNotification(\"base1\", \"Meeting\", \"Reminder\", \"{\"id\":1}\", true, false)"),
				AppHarness.engineCalls("NotificationUtils."));
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

		PushNotificationService.addLocalNotification(app, "Later", "", "", "base1", at + 60000, 0, null, 0);
		// Cancelling leaves no alarm scheduled, the one just added included.
		PushNotificationService.cancelLocalNotifications(app);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void inTheBackgroundItIsPostedAndATapReturnsItToTheEngine()
	{
		App app = AppHarness.launch();
		AppHarness.controller.pause().stop();
		// With time 0 and App stopped, the notification is already posted when the call returns,
		// and the last argument becomes its number, 3.
		assertNull(PushNotificationService.addLocalNotification(app, "Call back", "Reminder", "", "base2", 0, 0, null, 3));
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Reminder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Call back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, notification.number);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals("1c_mobile_channel_silent", notification.getChannelId());
		assertEquals(Collections.emptyList(), AppHarness.engineCalls("NotificationUtils."));

		// the tap brings App to the front with the notification
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Handing the saved intent to the running App as a new intent is what passes the
		// notification to the engine.
		AppHarness.controller.newIntent(tap);
		assertEquals(Collections.singletonList(
				"NotificationUtils.NativeProcessNotification(\"base2\", \"Call back\", \"Reminder\", \"\", true, true)"),
				AppHarness.engineCalls("NotificationUtils."));
	}

	@Test
	public void aChannelWhoseSoundDiffersIsMadeAgainUnderANewId()
	{
		App app = AppHarness.launch();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// the channel as an older setting left it: no sound of its own
		manager.createNotificationChannel(new NotificationChannel("1c_mobile_channel_default_chime.mp3",
				app.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_HIGH));
		// ensureChannel finds the channel named after the sound but lacking that sound, deletes
		// it, and makes one whose id adds "_v_" and whose sound comes from the soundasset content
		// URI.
		NotificationChannel channel = NotificationUtils.ensureChannel(app, manager,
				NotificationUtils.NOTIFICATION_CHANNEL_DEFAULT, "chime.mp3");
		assertTrue(channel.getId().startsWith("1c_mobile_channel_default_chime.mp3_v_"));
		assertEquals(Uri.parse("content://com.e1c.mobile.soundasset/sounds/chime.mp3"), channel.getSound());
		assertNull(manager.getNotificationChannel("1c_mobile_channel_default_chime.mp3"));

		// the new id is remembered: a notification with that sound goes to it
		NotificationUtils.postNotification(app, "Done", "Export", "chime.mp3", 0, "base4", null, 5, 1, "", true);
		// The notification posted under id 5 goes to the new channel id, not to the one built
		// again from the channel name and sound.
		assertEquals(channel.getId(), shadowOf(manager).getNotification(5).getChannelId());
	}

	@Test
	public void aNotificationThatStartsAppIsStored()
	{
		Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("text", "Hello").putExtra("title", "News")
				.putExtra("base", "base3").putExtra("data", "{}").putExtra("local", false);
		// When App starts from an intent carrying notification extras, the engine is asked to
		// store the notification, with base, text, title, data and the local flag.
		AppHarness.launch(tap);
		assertEquals(Collections.singletonList(
				"PushNotificationService.NativeStoreNotification(\"base3\", \"Hello\", \"News\", \"{}\", false)"),
				AppHarness.engineCalls("PushNotificationService.NativeStore"));
	}
}
