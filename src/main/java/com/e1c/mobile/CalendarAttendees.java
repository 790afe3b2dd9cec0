/*
 * Exposes the Android calendar provider's attendees table content URI as a shared constant.
 */
package com.e1c.mobile;

import android.net.Uri;

public abstract class CalendarAttendees {

    public static final Uri ATTENDEES_URI = Uri.parse("content://com.android.calendar/attendees");
}
