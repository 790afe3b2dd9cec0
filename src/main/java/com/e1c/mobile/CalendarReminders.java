/*
 * Holds the content URI of the Android calendar reminders provider table.
 */
package com.e1c.mobile;

import android.net.Uri;

public abstract class CalendarReminders
{
	public static final Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
}
