package compat;

import android.annotation.TargetApi;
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
		return VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
	}
}
