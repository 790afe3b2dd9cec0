/*
 * One observer class serves three content sources, chosen by kind; the handler given to
 * ContentObserver decides which thread runs onChange. Kind 0 recomputes the rotation flag and
 * turns the orientation listener on or off, and every other kind is passed as a number to
 * App.onMultimediaContentChanged.
 */
package com.e1c.mobile;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Content observer of App, by kind: 0 follows the system auto-rotate setting, 1 the image and
 * video library and 2 the audio library, whose changes go to the native side under that kind.
 */
public final class ContentChangeObserver extends ContentObserver
{
	public final App activity;
	public final int kind;

	public ContentChangeObserver(App activity, Handler handler, int kind)
	{
		super(handler);
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		switch (kind)
		{
			case 0:
				// initialized is true while auto-rotate is off; sensor updates stop then, as in
				// OrientationListener.
				activity.initialized = Settings.System.getInt(activity.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
				OrientationListener listener = activity.orientationListener;
				// The listener may not exist yet; the flag is still stored for later use.
				if (listener != null)
				{
					if (activity.initialized)
						listener.disable();
					else
						listener.enable();
				}
				break;
			default:
				App.onMultimediaContentChanged(kind);
				break;
		}
	}
}
