/*
 * Checks that the engine's calendar URIs reach the calendar provider. A TableProvider registered
 * under CalendarContract.AUTHORITY keeps calendars, events, attendees and reminders in SQL tables
 * that the test reads back. Rows are inserted in dependency order, because each event needs its
 * calendar's id and each attendee and reminder needs the event's id, all taken from the returned
 * URIs.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar job: the engine writes events with attendees and reminders through the calendar
 * URIs of CalendarsUri, EventsUri, CalendarAttendees and CalendarReminders, with the recurrence
 * rules of EventImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class EventImplTest
{
	@Test
	public void eventWithAttendeesAndRemindersGoesToTheCalendarProvider()
	{
		ContentResolver resolver = AppHarness.launch().getContentResolver();
		TableProvider calendar = TableProvider.register(CalendarContract.AUTHORITY,
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, rrule TEXT)",
			"CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeEmail TEXT)",
			"CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
		// parseId takes the new row's id from the last path segment of the URI that insert
		// returns.
		long calendarId = ContentUris.parseId(resolver.insert(CalendarsUri.CALENDARS_URI, values));

		values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, "Stand-up");
		values.put(CalendarContract.Events.DTSTART, 1000);
		values.put(CalendarContract.Events.DTEND, 2000);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
		// Code 2 gives FREQ=WEEKLY, which the rrule column holds afterwards.
		values.put(CalendarContract.Events.RRULE, EventImpl.getRecurrenceFromInt(2));
		Uri event = resolver.insert(EventsUri.EVENTS_URI, values);
		long eventId = ContentUris.parseId(event);

		values = new ContentValues();
		values.put(CalendarContract.Attendees.EVENT_ID, eventId);
		values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "anna@example.com");
		resolver.insert(CalendarAttendees.ATTENDEES_URI, values);
		values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, eventId);
		values.put(CalendarContract.Reminders.MINUTES, 15);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		resolver.insert(CalendarReminders.remindersUri, values);

		// EventsUri.EVENTS_URI reaches the standard events table, so the new row's URI is
		// Events.CONTENT_URI followed by its id.
		assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build(), event);
		assertArrayEquals(new String[] {"FREQ=WEEKLY"}, calendar.column("events", "rrule", "calendar_id=" + calendarId));
		assertArrayEquals(new String[] {"anna@example.com"}, calendar.column("attendees", "attendeeEmail", "event_id=" + eventId));
		// column reads values back as strings, so the 15 minutes come back as "15".
		assertArrayEquals(new String[] {"15"}, calendar.column("reminders", "minutes", "event_id=" + eventId));
	}

	@Test
	public void recurrenceCodesBecomeRules()
	{
		// Codes 1 to 4 map to daily, weekly, monthly and yearly rules, while 0 and 5 give no rule.
		assertNull(EventImpl.getRecurrenceFromInt(0));
		assertEquals("FREQ=DAILY", EventImpl.getRecurrenceFromInt(1));
		assertEquals("FREQ=MONTHLY", EventImpl.getRecurrenceFromInt(3));
		assertEquals("FREQ=YEARLY", EventImpl.getRecurrenceFromInt(4));
		assertNull(EventImpl.getRecurrenceFromInt(5));
	}
}
