/*
 * Supplies the vibration effect, the default channel and its id that the app's notification code
 * needs from API 26, where channels and effects replace the older calls.
 */
package compat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.VibrationEffect;

/**
 * Helpers for notification and vibration APIs of Android 8 (API 26) and up, kept apart so that
 * callers on older versions never load them.
 */
@TargetApi(Build.VERSION_CODES.O)
public final class NotificationChannels
{
	/** The single 400 ms vibration that older versions get from Vibrator.vibrate(400). */
	public static VibrationEffect createVibrationEffect()
	{
		// DEFAULT_AMPLITUDE leaves the strength to the device.
		return VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
	}

	/** The channel of the program's default notifications, the id that NotificationUtils gives them. */
	public static final String DEFAULT_CHANNEL_ID = "1c_mobile_channel_default";

	/** The default channel, to be registered before a notification is posted on it. */
	public static NotificationChannel createDefaultChannel()
	{
		// Registering this again with the same id does not change an existing channel's
		// importance.
		return new NotificationChannel(DEFAULT_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
	}

	/** Posts the notification being built on the default channel. */
	public static void configure(Notification.Builder builder)
	{
		// From API 26 a notification on an id that isn't registered is not shown, so
		// createDefaultChannel must be registered first.
		builder.setChannelId(DEFAULT_CHANNEL_ID);
	}
}
