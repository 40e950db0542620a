/*
 * Tests CalendarManager against an in-memory calendar content provider registered under the
 * "com.android.calendar" authority, and tests its month grouping and category filtering. The
 * provider maps the first URI path segment to a table of the same name and deletes rows by the id
 * in the last segment. That lets the tests inspect exactly which rows the manager wrote or
 * removed. Events are built from JSON in the shape Gson reads from the feed.
 */
package com.velsalix.app.avm.utils.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.google.gson.Gson;
import com.velsalix.app.avm.utils.calendar.models.Category.CATEGORYES;
import com.velsalix.app.avm.utils.calendar.models.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    @Test
    public void addsAndDeletesAnEventThroughTheCalendarProvider() {
        // Registering under the calendar authority lets CalendarContract URIs used by the manager
        // reach this provider.
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Event concert = event("Concert", "3/5/24", "Cult");

        CalendarManager.addEvent(concert);
        // The calendars table is empty, so addEvent finds no calendar to add into and writes
        // nothing.
        assertFalse("no calendar on the device: nothing added", concert.isAdded());
        assertEquals(0, provider.count("events"));

        // One calendar, id 7; the event is expected to land in it.
        provider.db.execSQL("INSERT INTO calendars (_id) VALUES (7)");
        CalendarManager.addEvent(concert);
        assertTrue(concert.isAdded());
        Cursor row = provider.db.rawQuery("SELECT calendar_id, title, dtstart, eventLocation FROM events", null);
        assertTrue(row.moveToFirst());
        assertEquals(7, row.getInt(0));
        assertEquals("Concert", row.getString(1));
        // dtstart must hold the manager's own conversion of the event's start date.
        assertEquals(CalendarManager.convertToCalendarTime(concert.getCalendarStartDate()), row.getLong(2));
        // The JSON carries no location, and the stored location is an empty string.
        assertEquals("", row.getString(3));
        row.close();
        // The reminder's event_id must point at the single event that was added.
        assertEquals("the reminder is the added event's", 1, provider.count("reminders WHERE event_id = (SELECT _id FROM events)"));

        // the user's own events: one without a title, one of the same title on another day
        provider.db.execSQL("INSERT INTO events (calendar_id, dtstart) VALUES (7, 0)");
        provider.db.execSQL("INSERT INTO events (calendar_id, title, dtstart) VALUES (7, 'Concert', 0)");
        // An event that was never added deletes nothing, so all 3 rows remain.
        CalendarManager.deleteEvent(event("Other", "3/6/24", "Cult"));
        assertEquals(3, provider.count("events"));
        // Only the added concert goes. The untitled row and the same-title row on another day
        // stay, leaving 2 rows, both with dtstart 0.
        CalendarManager.deleteEvent(concert);
        assertFalse(concert.isAdded());
        assertEquals(2, provider.count("events"));
        assertEquals(0, provider.count("events WHERE dtstart != 0"));
    }

    @Test
    public void groupsEventsByMonthNewestFirstAndFiltersByCategory() {
        Event gala = event("Gala", "3/5/24", "Cult");
        Event fair = event("Fair", "3/20/24", "Careers");
        Event show = event("Show", "1/9/24", "Road Show");
        Event tyres = event("Tyres day", "1/2/24", "Tyres");

        // The input is unordered. Keys come newest month first, March before January. Within a
        // month, later dates come first: fair (3/20) before gala (3/5), show (1/9) before tyres
        // (1/2).
        Map<String, TreeSet<Event>> byMonth = CalendarManager.getListEventsByMonth(Arrays.asList(gala, show, fair, tyres));
        assertEquals(Arrays.asList("2024-03", "2024-01"), new ArrayList<>(byMonth.keySet()));
        assertEquals(Arrays.asList(fair, gala), new ArrayList<>(byMonth.get("2024-03")));
        assertEquals(Arrays.asList(show, tyres), new ArrayList<>(byMonth.get("2024-01")));

        // Filtering keeps each month that has a match, with only the matching events: Cult keeps
        // gala and Road Show keeps show.
        Map<String, TreeSet<Event>> filtered = CalendarManager.filterEvents(byMonth,
                Arrays.asList(CATEGORYES.CULT_TYPE, CATEGORYES.ROAD_SHOW_TYTPE));
        assertEquals(Arrays.asList("2024-03", "2024-01"), new ArrayList<>(filtered.keySet()));
        assertEquals(Collections.singletonList(gala), new ArrayList<>(filtered.get("2024-03")));
        assertEquals(Collections.singletonList(show), new ArrayList<>(filtered.get("2024-01")));
        // The only Tyres event is in January, so March drops out of the result entirely.
        assertEquals(Collections.singleton("2024-01"),
                CalendarManager.filterEvents(byMonth, Collections.singletonList(CATEGORYES.TYRES_TYPE)).keySet());
    }

    /** An event as the library reads it from a feed: dates in the short US format. */
    private static Event event(String title, String date, String category) {
        // The title, date and category are pasted into the JSON unescaped, so they must contain no
        // quotes or backslashes.
        return new Gson().fromJson("{\"id\":\"" + title.length() + "\",\"title\":\"" + title + "\",\"startDate\":\"" + date
                + "\",\"endDate\":\"" + date + "\",\"categories\":[{\"name\":\"" + category + "\"}]}", Event.class);
    }

    /** The device's calendar provider: calendars, events and reminders tables in memory. */
    public static class CalendarProvider extends ContentProvider {

        /**
         * Created in onCreate and read directly by the tests to check rows, bypassing the
         * provider's URI methods.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database that lives only in memory for the test.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
            // Columns the manager writes or reads, with deleted defaulting to 0 for rows inserted
            // without it.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventLocation TEXT, eventTimezone TEXT,"
                    + " deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id TEXT)");
            return true;
        }

        /**
         * The argument is appended after FROM, so a table name can carry a WHERE clause or a join,
         * as the tests pass.
         */
        int count(String table) {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended. A failed insert gives id -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection passed in is ignored. Only the row whose id is the URI's last segment
            // is deleted, so a URI without an id (last segment "events") matches no row.
            return db.delete(uri.getPathSegments().get(0), CalendarContract.Events._ID + " = ?",
                    new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
