/*
 * Exercises the DateUtils conversions between Calendar values and text: short locale date and time
 * styles, explicit patterns read and written in UTC, and reformatting a string from one pattern to
 * another. It also covers epoch milliseconds and whole-day and whole-hour differences between two
 * calendars. The second test expects null, not an exception, for text that does not parse and for
 * a null long.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velsalix.app.avm.utils.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void convertsDatesAndTimesToStringsAndBack() {
        Calendar played = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 30, 15);

        // The expected text is in the default locale's short style, month before day with a
        // two-digit year, so this assertion depends on the locale the tests run in.
        assertEquals("3/5/24", DateUtils.dateToString(played, DateUtils.SIMPLE_DATE_FORMAT));
        Calendar day = DateUtils.dateFromString("3/5/24", DateUtils.SIMPLE_DATE_FORMAT);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTimeInMillis(), day.getTimeInMillis());
        // getCalendarSimpleDate is expected to drop the time of day, which gives the same midnight
        // the parsed date string produced.
        assertEquals(day.getTimeInMillis(), DateUtils.getCalendarSimpleDate(played).getTimeInMillis());

        // Recent locale data put a narrow no-break space before AM/PM, so it is swapped for a
        // plain space to keep the comparison stable.
        assertEquals("9:30 PM", DateUtils.timeToString(played, DateFormat.SHORT).replace('\u202f', ' '));
        // A round trip through the same style; only the hour and minute are checked because a
        // parsed time carries no real date.
        Calendar time = DateUtils.timeFromString(DateUtils.timeToString(played, DateFormat.SHORT), DateFormat.SHORT);
        assertEquals(21, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));

        // patterns are read and written in UTC
        Calendar utc = DateUtils.dateFromString("2024-03-05 21:30", "yyyy-MM-dd HH:mm");
        Calendar expected = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        expected.clear();
        expected.set(2024, Calendar.MARCH, 5, 21, 30);
        assertEquals(expected.getTimeInMillis(), utc.getTimeInMillis());
        assertEquals("05.03.2024 21:30", DateUtils.dateToString(utc, "dd.MM.yyyy HH:mm"));
        assertEquals("05/03/2024", DateUtils.getStringToCorrectFormat("2024-03-05", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals(utc.getTimeInMillis(), DateUtils.convertFromLong(utc.getTimeInMillis()).getTimeInMillis());

        // From 21:30 to midnight three days later is 50.5 hours, so both counts are truncated to 2
        // days and 50 hours, and both are positive even though the arguments are passed in
        // opposite orders.
        assertEquals(2, DateUtils.getRangeDatesInDays(utc, DateUtils.dateFromString("2024-03-08 00:00", "yyyy-MM-dd HH:mm")));
        assertEquals(50, DateUtils.getRangeDatesInHours(DateUtils.dateFromString("2024-03-08 00:00", "yyyy-MM-dd HH:mm"), utc));
    }

    @Test
    public void unreadableTextGivesNoDate() {
        assertNull(DateUtils.dateFromString("yesterday", DateUtils.SIMPLE_DATE_FORMAT));
        assertNull(DateUtils.timeFromString("noon", DateFormat.SHORT));
        assertNull(DateUtils.dateFromString("yesterday", "yyyy-MM-dd"));
        assertNull(DateUtils.convertFromLong(null));
    }
}
