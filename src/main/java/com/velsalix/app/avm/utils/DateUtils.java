/*
 * Converts between Calendar, String and millisecond values. The int-format overloads use
 * DateFormat styles in the default time zone, and the String-pattern overloads parse and format in
 * UTC. Every overload without a Locale uses Locale.US. Parse failures are printed and return null,
 * and several helpers chain a parse straight into further use.
 */
package com.velsalix.app.avm.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * DateFormat.SHORT, the most compact style for the int-format overloads.
     */
    public static final int SIMPLE_DATE_FORMAT = DateFormat.SHORT;

    private DateUtils() {}

    public static String dateToString(Calendar date, int format) {
        return dateToString(date, format, Locale.US);
    }

    public static String dateToString(Calendar date, int format, Locale locale) {
        return SimpleDateFormat.getDateInstance(format, locale).format(date.getTime());
    }

    public static Calendar dateFromString(String date, int format) {
        return dateFromString(date, format, Locale.US);
    }

    /**
     * Returns null when the text does not match the style, so callers must check before using the
     * result.
     */
    public static Calendar dateFromString(String date, int format, Locale locale) {
        Calendar result = null;
        try {
            Date dateForConvert = SimpleDateFormat.getDateInstance(format, locale).parse(date);

            result = Calendar.getInstance();
            result.setTime(dateForConvert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String timeToString(Calendar date, int format) {
        return timeToString(date, format, Locale.US);
    }

    public static String timeToString(Calendar date, int format, Locale locale) {
        return SimpleDateFormat.getTimeInstance(format, locale).format(date.getTime());
    }

    public static Calendar timeFromString(String time, int format) {
        return timeFromString(time, format, Locale.US);
    }

    public static Calendar timeFromString(String date, int format, Locale locale) {
        Calendar result = null;
        try {
            Date dateForConvert = SimpleDateFormat.getTimeInstance(format, locale).parse(date);

            result = Calendar.getInstance();
            result.setTime(dateForConvert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Calendar convertToFormat(Calendar date, int format) {
        return convertToFormat(date, format, Locale.US);
    }

    /**
     * Formats and then re-parses, which drops whatever the style does not show. With a date-only
     * style such as SHORT, the time of day is lost and the result is midnight in the default zone.
     */
    public static Calendar convertToFormat(Calendar date, int format, Locale locale) {
        return DateUtils.dateFromString(DateUtils.dateToString(date, format, locale), format, locale);
    }

    public static Calendar getCalendarSimpleDate(Calendar date) {
        return DateUtils.convertToFormat(date, DateUtils.SIMPLE_DATE_FORMAT);
    }

    /**
     * Each step uses integer division, so values truncate: 47 hours gives 1 day. Argument order
     * does not matter because of the abs.
     */
    public static long getRangeDatesInDays(Calendar dateFrom, Calendar dateTo) {
        return DateUtils.getRangeDatesInHours(dateFrom, dateTo) / 24;
    }

    public static long getRangeDatesInHours(Calendar dateFrom, Calendar dateTo) {
        return DateUtils.getRangeDatesInMinutes(dateFrom, dateTo) / 60;
    }

    public static long getRangeDatesInMinutes(Calendar dateFrom, Calendar dateTo) {
        // The millisecond gap is divided by 60000, so 150000 ms gives 2 minutes.
        return Math.abs(dateFrom.getTimeInMillis() - dateTo.getTimeInMillis()) / (60 * 1000);
    }

    public static long getLongDateFromString(String date, String format) {
        // An unparseable string makes dateFromString return null, and getTimeInMillis then throws
        // NullPointerException.
        return DateUtils.dateFromString(date, format).getTimeInMillis();
    }

    /**
     * Splits on single spaces and expects at least five tokens, else index 4 throws. If token 4
     * has no colon, it is taken as a time-zone ID and replaced by that zone's display name; an
     * unknown ID resolves to GMT. The array is joined back with spaces: Arrays.toString gives "[a,
     * b]", ", " is replaced by " ", and the brackets are trimmed. For example, tokens a b c d EST
     * f become "a b c d <display name of EST> f".
     */
    public static String replaceOldTimeZone(String date) {
        String[] splitedDate = date.split(" ");
        if (!splitedDate[4].contains(":")) {
            TimeZone timeZone = TimeZone.getTimeZone(splitedDate[4]);
            splitedDate[4] = timeZone.getDisplayName();
            String splitedDateString = Arrays.toString(splitedDate).replace(", ", " ");
            return splitedDateString.substring(1, splitedDateString.length() - 1);
        }
        return date;
    }

    public static String dateToString(Calendar date, String format) {
        return dateToString(date, format, Locale.US);
    }

    public static String dateToString(Calendar date, String format, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // The pattern-based formatting is pinned to UTC, unlike the int-style overloads, so mixing
        // the two families can shift the hour.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date.getTime());
    }

    public static Calendar dateFromString(String date, String format) {
        return dateFromString(date, format, Locale.US);
    }

    public static Calendar dateFromString(String date, String format, Locale locale) {
        Calendar result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dateForConvert = sdf.parse(date);

            result = Calendar.getInstance();
            result.setTime(dateForConvert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Calendar convertToFormat(Calendar date, String format) {
        return convertToFormat(date, format, Locale.US);
    }

    public static Calendar convertToFormat(Calendar date, String format, Locale locale) {
        return DateUtils.dateFromString(DateUtils.dateToString(date, format, locale), format, locale);
    }

    public static String getStringToCorrectFormat(String date, String currentFormat, String correctFormat) {
        // Parses in UTC and reformats in UTC. If the input does not match currentFormat, the null
        // result makes dateToString throw.
        return DateUtils.dateToString(DateUtils.dateFromString(date, currentFormat), correctFormat);
    }

    public static Long getCurrentDateInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static Calendar convertFromLong(Long dateInLong) {
        // A null input gives null, not the current time.
        if (dateInLong == null) return null;

        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(dateInLong);

        return result;
    }

}
