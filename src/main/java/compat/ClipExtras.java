/*
 * Sets the clipboard sensitivity flag on a clip's extras.
 */
package compat;

import android.annotation.TargetApi;
import android.content.ClipDescription;
import android.os.Build;
import android.os.PersistableBundle;

/**
 * Clip description extras of Android 13 (API 33) and up, kept apart so that older versions never
 * load them.
 */
@TargetApi(Build.VERSION_CODES.TIRAMISU)
public final class ClipExtras
{
	/**
	 * Marks the clip as sensitive, so that the system and clipboard tools neither preview it nor
	 * carry it to other devices.
	 */
	public static void preventCloudCopy(PersistableBundle extras)
	{
		// Takes effect only when this bundle becomes the clip description's extras before the clip
		// is put on the clipboard.
		extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
	}
}
