package com.quavitec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing with {@link SimpleDateFormat} in the device time zone. A long time
 * below 100,000,000,000 is taken as seconds (what the server sends) and anything larger as
 * milliseconds, so both kinds of value may be passed.
 */
public final class DateUtil {

    private DateUtil() { }

    static long toMillis(long time) {
        return Math.abs(time) < 100000000000L ? time * 1000 : time;
    }

    public static String format(long time, String pattern) {
        return format(new Date(toMillis(time)), pattern);
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** Same as {@link #format(long, String)}. */
    public static String formatDate(long time, String pattern) { return format(time, pattern); }

    /** Same as {@link #format(Date, String)}. */
    public static String formatDate(Date date, String pattern) { return format(date, pattern); }

    /** Same as {@link #format(long, String)}. */
    public static String formatMillis(long time, String pattern) { return format(time, pattern); }

    /** Same as {@link #format(long, String)}. */
    public static String formatTime(long time, String pattern) { return format(time, pattern); }

    /** Same as {@link #format(long, String)}. */
    public static String formatTimestamp(long time, String pattern) { return format(time, pattern); }

    /**
     * Parses text in the pattern; null when it does not parse.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The epoch milliseconds of the parsed text, or 0 when it does not parse.
     */
    public static long parseDate(String text, String pattern) {
        Date date = parse(text, pattern);
        return date == null ? 0 : date.getTime();
    }

    /**
     * The date the given number of calendar days later (earlier when negative).
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date now() {
        return new Date();
    }
}
