package com.google.zxing.client.android;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

import com.e1c.mobile.Utils;

/**
 * Plain stand-in for zxing's barcode scanner screen, which com.e1c.mobile.OrientationListener (kind 1)
 * turns with the device. The screen itself is not in this tree: this holds only the orientation state
 * that the listener reads and writes.
 */
public class CaptureActivity extends ComponentActivity
{
	/** True while auto-rotate is off in the system settings. */
	public boolean J;
	/** When the pending orientation last changed, or 0 when none is pending. */
	public long K;
	/** The orientation applied to the screen. */
	public int L;
	/** The orientation the sensor reports, applied once it has held for a while. */
	public int M;
	/** Follows the auto-rotate setting. */
	public final ContentObserver s = new ContentObserver(new Handler(Looper.getMainLooper()))
	{
		@Override
		public void onChange(boolean selfChange)
		{
			J = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
		}
	};

	/** The screen orientation for a display rotation (0 to 3). */
	public int q(int rotation)
	{
		return Utils.getScreenRotation(rotation);
	}
}
