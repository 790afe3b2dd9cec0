/*
 * Debounces sensor rotation. Each change of the candidate rotation restarts a timestamp, and a
 * candidate is applied only on the first callback that arrives more than 555 ms after the last
 * change; the timestamp is then reset to 0, which means nothing is pending. For App, the candidate
 * is kept in App.cachedPermissionState, the applied rotation in App.deviceOrientation and the
 * timestamp in App.lastDownloadTime, all static, and the capture branch mirrors this with the
 * activity's own fields. Both constructors seed the candidate and applied values with the current
 * display rotation and lock the activity to it, so nothing changes until the sensor reports a new
 * quarter turn.
 */
package com.e1c.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Follows the orientation reported by the sensor and applies it to an App (kind 0)
 * or a CaptureActivity (kind 1) once it has stayed the same for a while,
 * unless auto-rotation is turned off in the system settings.
 */

public final class OrientationListener extends OrientationEventListener {
	public final int kind;
	public final ComponentActivity activity;

	public OrientationListener(App activity, App context) {
		super(context);
		this.kind = 0;
		this.activity = activity;
		int rotate = Utils.getScreenRotation(App.sActivity.getWindowManager().getDefaultDisplay().getRotation());
		App.cachedPermissionState = rotate;
		App.deviceOrientation = rotate;
		activity.setRequestedOrientation(rotate);
		ContentResolver resolver = activity.getContentResolver();
		// A missing setting reads as 0, so auto-rotation counts as off; the observer registered
		// next is notified of later changes to this setting.
		activity.initialized = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
		resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, activity.defaultObserver);
		if (activity.initialized) {
			this.disable();
		}
	}

	public OrientationListener(CaptureActivity activity, CaptureActivity context) {
		// Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
		super(context, 3);
		this.kind = 1;
		this.activity = activity;
		int rotate = activity.q(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
		activity.M = rotate;
		activity.L = rotate;
		activity.setRequestedOrientation(rotate);
		activity.J = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
		activity.getContentResolver()
				.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, activity.s);
		if (activity.J) {
			this.disable();
		}
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (kind == 0) {
			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				// Rounds to the nearest quarter turn, counted against the sensor direction:
				// 316–45° gives 0, 46–135° gives 3, 136–225° gives 2 and 226–315° gives 1. The 405
				// offset keeps the operand positive for every input from 0 to 359.
				int newRotation = Utils.getScreenRotation(((405 - orientation) % 360) / 90);
				if (App.cachedPermissionState != newRotation) {
					App.lastDownloadTime = System.currentTimeMillis();
					App.cachedPermissionState = newRotation;
				}
			}
			else {
				// When the sensor cannot tell, for example with the device lying flat, the
				// candidate falls back to the applied rotation, which cancels a pending change.
				if (App.cachedPermissionState != App.deviceOrientation) {
					App.lastDownloadTime = System.currentTimeMillis();
					App.cachedPermissionState = App.deviceOrientation;
				}
			}
			if (App.lastDownloadTime != 0) {
				if (System.currentTimeMillis() - App.lastDownloadTime > 555L) {
					App.lastDownloadTime = 0;
					if (App.deviceOrientation != App.cachedPermissionState) {
						if (((App)activity).contentView != null) {
							App.deviceOrientation = App.cachedPermissionState;
							App.NativeOnOrientationChanged(App.cachedPermissionState);
						}
						else {
							App.deviceOrientation = App.cachedPermissionState;
							App.setInterfaceOrientation(App.cachedPermissionState);
						}
					}
				}
			}
		}
		else {
			CaptureActivity capture = (CaptureActivity) activity;
			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				int newRotation = capture.q(((405 - orientation) % 360) / 90);
				if (capture.M != newRotation) {
					capture.K = System.currentTimeMillis();
					capture.M = newRotation;
				}
			}
			else {
				if (capture.M != capture.L) {
					capture.K = System.currentTimeMillis();
					capture.M = capture.L;
				}
			}
			if (capture.K != 0) {
				if (System.currentTimeMillis() - capture.K > 555L) {
					capture.K = 0;
					if (capture.L != capture.M) {
						capture.L = capture.M;
						capture.setRequestedOrientation(capture.M);
					}
				}
			}
		}
	}

	@Override
	public void enable() {
		// Refuses to start the sensor while auto-rotation is off.
		if (kind == 0) {
			if (!((App) activity).initialized) {
				super.enable();
			}
		}
		else {
			if (!((CaptureActivity) activity).J) {
				super.enable();
			}
		}
	}
}
