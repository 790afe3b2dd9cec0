/*
 * Declares static native accessors that read and write the fields of a calendar event, each
 * addressed by a long event handle. Every setter except setGlobalKey also takes an app settings
 * key string. Recurrence travels as an int code, and getRecurrenceFromInt turns that code into an
 * iCalendar RRULE frequency string.
 */
package com.e1c.mobile;

import androidx.annotation.Keep;

class EventImpl {
    public static native String getSubject(long eventId);
    public static native void setSubject(long eventId, String value, String appSettingsKey);
    public static native String getLocation(long eventId);
    public static native void setLocation(long eventId, String value, String appSettingsKey);
    public static native String getDescription(long eventId);
    public static native void setDescription(long eventId, String value, String appSettingsKey);
    public static native long getStartDate(long eventId);
    public static native void setStartDate(long eventId, long value, String appSettingsKey);
    public static native long getEndDate(long eventId);
    public static native void setEndDate(long eventId, long value, String appSettingsKey);
    public static native boolean getAllDay(long eventId);
    public static native void setAllDay(long eventId, boolean value, String appSettingsKey);
    public static native int getRecurrence(long eventId);
    public static native void setRecurrence(long eventId, int value, String appSettingsKey);
    public static native int[] getReminders(long eventId);
    public static native void setReminders(long eventId, int[] value, String appSettingsKey);
    public static native String getOrganizer(long eventId);
    public static native void setOrganizer(long eventId, String value, String appSettingsKey);
    public static native String[] getAttendees(long eventId);
    public static native void setAttendees(long eventId, String[] value, String appSettingsKey);
    public static native String getTimeZone(long eventId);
    public static native void setTimeZone(long eventId, String value, String appSettingsKey);
    /**
     * Unlike the other setters, this one takes only the event handle and the value, with no app
     * settings key.
     */
    public static native void setGlobalKey(long eventId, String value);

    @Keep
    public static String getRecurrenceFromInt(int RecurrenceRule) {
        // For example, 2 gives "FREQ=WEEKLY" and 4 gives "FREQ=YEARLY"; no interval, count or end
        // date is added.
        switch (RecurrenceRule) {
            case 1:     return "FREQ=DAILY";
            case 2:     return "FREQ=WEEKLY";
            case 3:     return "FREQ=MONTHLY";
            case 4:     return "FREQ=YEARLY";
        }

        // Any code outside 1 to 4, including 0 and negative values, falls through here and yields
        // null rather than a rule string.
        return null;
    }
}
