/*
 * Exposes the Android calendar provider's calendars table content URI as a shared constant.
 */
package com.e1c.mobile;

import android.net.Uri;

public abstract class CalendarsUri {

    public static final Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
}
