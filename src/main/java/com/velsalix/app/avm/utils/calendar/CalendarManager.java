/*
 * Groups events into month buckets and filters those buckets by category. It also mirrors events
 * into the device calendar through the calendar content provider, either by inserting and deleting
 * rows directly or by opening the system event editor. Month maps are TreeMaps in reverse key
 * order, so the newest month comes first, and each bucket is a TreeSet in reverse Event order. The
 * Event added flag is the shared state: synchronizeEventsWithDeviceCalendar sets it from provider
 * titles, the add methods skip flagged events, and deleteEvent acts only on flagged ones. Every
 * time written to the provider goes through convertToCalendarTime, and deleteEvent relies on that
 * to find its rows again.
 */
package com.velsalix.app.avm.utils.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.calendar.models.Category.CATEGORYES;
import com.velsalix.app.avm.utils.calendar.models.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class CalendarManager {

	/**
	 * Request code passed to startActivityForResult by both addEventFromActivity overloads, so the
	 * caller's onActivityResult can recognise the editor's return.
	 */
	public static final int RESULT_CODE_CALENDAR = 1;

	public static Uri URI_CALENDARS;
	public static Uri URI_CALENDARS_EVENTS;
	public static Uri URI_CALENDARS_REMINDERS;

	static {
		// The provider authority is picked by API level: FROYO and later use com.android.calendar,
		// older releases use calendar. All three URIs are set together so queries, inserts and
		// reminders hit the same provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			URI_CALENDARS = Uri.parse("content://com.android.calendar/calendars");
			URI_CALENDARS_EVENTS = Uri.parse("content://com.android.calendar/events");
			URI_CALENDARS_REMINDERS = Uri.parse("content://com.android.calendar/reminders");
		} else {
			URI_CALENDARS = Uri.parse("content://calendar/calendars");
			URI_CALENDARS_EVENTS = Uri.parse("content://calendar/events");
			URI_CALENDARS_REMINDERS = Uri.parse("content://calendar/reminders");
		}
	}

	/**
	 * Keys each event by getStringKey of its start date, so a start on 15 March 2024 lands under
	 * "2024-03". Within a bucket the TreeSet uses Event.compareTo, so two events with equal start,
	 * end and title keep only the first. A null start date fails inside getStringKey.
	 */
	public static Map<String, TreeSet<Event>> getListEventsByMonth(List<Event> events) {
		Map<String, TreeSet<Event>> eventsByMonth = new TreeMap<String, TreeSet<Event>>(Collections.reverseOrder());

		for (Event event : events) {
			// existMonth is either the same key string or null, so the branch only decides whether
			// a new bucket must be created.
			String existMonth = containsMonth(getStringKey(event.getCalendarStartDate()), eventsByMonth.keySet());
			if (existMonth == null) {
				String month = getStringKey(event.getCalendarStartDate());
				TreeSet<Event> listEventsDayNotSorted = new TreeSet<Event>(Collections.reverseOrder());
				listEventsDayNotSorted.add(event);
				eventsByMonth.put(month, listEventsDayNotSorted);
			} else {
				TreeSet<Event> monthEvents = eventsByMonth.get(existMonth);
				monthEvents.add(event);
			}
		}

		return eventsByMonth;
	}

	/**
	 * Linear scan with equals that returns matchText itself. It returns null when inputText is
	 * empty or no element is equal.
	 */
	public static String containsMonth(String matchText, Iterable<String> inputText) {
		for (String text : inputText) {
			if (text.equals(matchText)) {
				return matchText;
			}
		}
		return null;
	}

	/**
	 * Only titles are compared, so any non-deleted provider event with the same title marks the
	 * app event as added, whatever its dates. When the cursor is null or has no rows, every flag
	 * keeps its previous value.
	 */
	public static void synchronizeEventsWithDeviceCalendar(Map<String, TreeSet<Event>> events) {
		ContentResolver cr = AVMApplication.getInstance().getContentResolver();
		Cursor calendarCursor = cr.query(URI_CALENDARS_EVENTS, new String[] { CalendarContract.Events.TITLE },
				"( " + CalendarContract.Events.DELETED + " != 1 )", null, null);
		List<String> titleEvents = new ArrayList<String>();

		if (calendarCursor != null) {
			if (calendarCursor.moveToFirst()) {
				do {
					String title = calendarCursor.getString(0);
					titleEvents.add(title);
				} while (calendarCursor.moveToNext());

				for (Entry<String, TreeSet<Event>> entry : events.entrySet()) {
					for (Event event : entry.getValue()) {
						if (titleEvents.contains(event.getTitle())) {
							event.setAdded(true);
						} else {
							event.setAdded(false);
						}
					}
				}
			}
			calendarCursor.close();
		}
	}

	/**
	 * Opens the system editor prefilled with the event but leaves the added flag untouched, so the
	 * caller must resync or set it after the result. Null or already-added events are skipped.
	 */
	public static void addEventFromActivity(Event event, Activity activity) {
		if (event != null && !event.isAdded()) {
			activity.startActivityForResult(getCalendarIntent(event), RESULT_CODE_CALENDAR);
		}
	}

	public static void addEventFromActivity(Event event, Fragment fragment) {
		if (event != null && !event.isAdded()) {
			fragment.startActivityForResult(getCalendarIntent(event), RESULT_CODE_CALENDAR);
		}
	}

	/**
	 * Begin and end times pass through convertToCalendarTime, the same as in addEvent, so both
	 * paths store the same shifted instants. A null start or end date fails here.
	 */
	private static Intent getCalendarIntent(Event event) {
		Intent l_oIntent = new Intent(Intent.ACTION_EDIT);
		l_oIntent.setType("vnd.android.cursor.item/event");
		l_oIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, convertToCalendarTime(event.getCalendarStartDate()));
		l_oIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isFullDay());
		l_oIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, convertToCalendarTime(event.getCalendarEndDate()));
		l_oIntent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
		l_oIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
		l_oIntent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());

		return l_oIntent;
	}

	public static long convertToCalendarTime(Calendar cal) {
		// Adds 3,600,000 ms, one hour, to the instant; for example, 10:00 becomes the millisecond
		// value of 11:00. deleteEvent compares DTSTART against this same shifted value, so
		// changing the offset stops it from finding rows written earlier.
		return cal.getTimeInMillis() + 3600000; // Aggiunge 1 ora
	}

	/**
	 * Inserts straight into the first calendar the provider returns, with no selection or sort.
	 * Null title, description and location become empty strings. The start and end are written
	 * only when their Calendar is non-null. When the provider has no calendars, nothing is written
	 * and the flag stays false.
	 */
	public static void addEvent(Event event) {
		if (event != null && !event.isAdded()) {
			ContentResolver cr = AVMApplication.getInstance().getContentResolver();
			ContentValues values = new ContentValues();
			Cursor calendarCursor = cr.query(URI_CALENDARS, new String[] { CalendarContract.Calendars._ID }, null, null, null);

			if (calendarCursor != null) {
				if (calendarCursor.moveToFirst()) {
					TimeZone tz = Calendar.getInstance().getTimeZone();
					values.put(CalendarContract.Events.CALENDAR_ID, calendarCursor.getInt(0));

					values.put(CalendarContract.Events.TITLE, event.getTitle() == null ? "" : event.getTitle());
					values.put(CalendarContract.Events.DESCRIPTION, event.getDescription() == null ? "" : event.getDescription());

					if (event.getCalendarStartDate() != null) {
						values.put(CalendarContract.Events.DTSTART, convertToCalendarTime(event.getCalendarStartDate()));
					}

					if (event.getCalendarEndDate() != null) {
						values.put(CalendarContract.Events.DTEND, convertToCalendarTime(event.getCalendarEndDate()));
					}

					values.put(CalendarContract.Events.ALL_DAY, event.isFullDay());
					values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation() == null ? "" : event.getLocation());
					// Stores the display name of the device's default time zone, taken from a
					// fresh Calendar.
					values.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getDisplayName());

					Uri uriEvent = cr.insert(URI_CALENDARS_EVENTS, values);

					if (uriEvent != null) {
						ContentValues valuesReminds = new ContentValues();
						// The reminder row carries only the new event's id, parsed from the
						// returned URI; no minutes or method are set here.
						valuesReminds.put("event_id", ContentUris.parseId(uriEvent));
						cr.insert(URI_CALENDARS_REMINDERS, valuesReminds);
					}

					// Set once a calendar row was found, even when the insert returned null.
					event.setAdded(true);
				}
				calendarCursor.close();
			}
		}
	}

	/**
	 * Scans every provider event with all columns and deletes each row whose title equals the
	 * event title and whose DTSTART equals the shifted start time. Several matching rows are all
	 * deleted. The flag is cleared only when at least one row matched.
	 */
	public static void deleteEvent(Event event) {
		if (event != null && event.isAdded()) {
			ContentResolver cr = AVMApplication.getInstance().getContentResolver();
			Cursor calendarCursor = cr.query(URI_CALENDARS_EVENTS, null, null, null, null);

			if (calendarCursor != null) {
				if (calendarCursor.moveToFirst()) {
					do {
						String title = calendarCursor.getString(calendarCursor.getColumnIndex(Events.TITLE));
						String id = calendarCursor.getString(calendarCursor.getColumnIndex(Events._ID));
						long start = calendarCursor.getLong(calendarCursor.getColumnIndex(Events.DTSTART));

						if (title != null && title.equals(event.getTitle()) && event.getCalendarStartDate() != null
								&& start == convertToCalendarTime(event.getCalendarStartDate())) {
							// The row id is read as a string and parsed to int to build the item
							// URI.
							Uri deleteCalendarURI = ContentUris.withAppendedId(URI_CALENDARS_EVENTS, Integer.parseInt(id));
							cr.delete(deleteCalendarURI, null, null);
							event.setAdded(false);
						}
					} while (calendarCursor.moveToNext());
				}
				calendarCursor.close();
			}
		}
	}

	/**
	 * Each event is handled on its own, and events already added are skipped by addEvent's check.
	 */
	public static void addAllEvents(Iterable<Event> events) {
		for (Event event : events) {
			addEvent(event);
		}
	}

	/**
	 * Events not flagged as added are skipped by deleteEvent's check.
	 */
	public static void deleteAllEvents(Iterable<Event> events) {
		for (Event event : events) {
			deleteEvent(event);
		}
	}

	/**
	 * Keeps the source month key and copies an event when it fits any of the target categories.
	 * Months with no fitting event are left out. An empty targetsTypes gives an empty map.
	 */
	public static Map<String, TreeSet<Event>> filterEvents(Map<String, TreeSet<Event>> sourceEvents, List<CATEGORYES> targetsTypes) {
		Map<String, TreeSet<Event>> eventsByMonth = new TreeMap<String, TreeSet<Event>>(Collections.reverseOrder());

		for (Entry<String, TreeSet<Event>> entry : sourceEvents.entrySet()) {
			String key = entry.getKey();
			for (Event event : entry.getValue()) {
				for (CATEGORYES category : targetsTypes) {
					if (event.isFitType(category)) {
						String existMonth = containsMonth(key, eventsByMonth.keySet());
						if (existMonth == null) {
							TreeSet<Event> listEventsDayNotSorted = new TreeSet<Event>(Collections.reverseOrder());
							listEventsDayNotSorted.add(event);
							eventsByMonth.put(key, listEventsDayNotSorted);
						} else {
							TreeSet<Event> monthEvents = eventsByMonth.get(existMonth);
							monthEvents.add(event);
						}
						// Stops after the first matching category so an event fitting several is
						// handled once.
						break;
					}
				}
			}
		}

		return eventsByMonth;
	}

	public static String getStringKey(Calendar cal) {
		// Calendar.MONTH is zero-based, hence the +1; year 2024 with month 0 gives "2024-01". Zero
		// padding keeps string order chronological for four-digit years, which the reverse TreeMap
		// ordering depends on. Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%04d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}
}
