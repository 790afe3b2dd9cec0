/*
 * On every change notification it reads ACCELEROMETER_ROTATION afresh, stores the lock state in
 * the activity's orientationFlag, and enables or disables the activity's orientation handler to
 * match.
 */
package com.e1c.mobile.recogn;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.e1c.mobile.OrientationHandler;

/**
 * Watches the system auto-rotate setting while the scanner is open: when the user locks rotation
 * the orientation listener stops, and it starts again once rotation is unlocked.
 */
public final class GalleryContentObserver extends ContentObserver
{
    public final CaptureActivity activity;

    public GalleryContentObserver(CaptureActivity activity, Handler handler)
    {
        // Notifications are delivered on the thread of the handler passed in.
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        // ACCELEROMETER_ROTATION of 0 means auto-rotate is locked; a missing setting counts as
        // locked.
        activity.orientationFlag = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
        OrientationHandler handler = activity.orientationHandler;
        // While the activity has no orientation handler, only orientationFlag is updated.
        if (handler != null)
        {
            if (activity.orientationFlag)
                handler.disable();
            else
                handler.enable();
        }
    }
}
