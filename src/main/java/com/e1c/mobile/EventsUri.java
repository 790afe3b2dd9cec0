/*
 * Exposes the Android calendar provider's events table content URI as a shared constant.
 */
package com.e1c.mobile;

import android.net.Uri;

public abstract class EventsUri {

    public static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
}
