package com.quavitec.util;

import java.util.Date;

/**
 * Lenient conversion of loosely typed values (JSON values, tags, arguments). Nothing here throws:
 * null, empty or unparsable input gives "", 0 or false.
 */
public final class DataUtil {

    private DataUtil() { }

    /**
     * The string form of a value; null gives "" (never null, never "null").
     */
    public static String toStr(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Same as {@link #toStr(Object)}. */
    public static String asString(Object value) { return toStr(value); }

    /** Same as {@link #toStr(Object)}. */
    public static String getString(Object value) { return toStr(value); }

    /**
     * Whole numbers are parsed as long; anything else numeric as a double, truncated.
     */
    public static long toLong(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        String text = toStr(value).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) toDouble(text);
        }
    }

    /** Same as {@link #toLong(Object)}. */
    public static long asLong(Object value) { return toLong(value); }

    /** Same as {@link #toLong(Object)}. */
    public static long getLong(Object value) { return toLong(value); }

    public static int toInt(Object value) {
        return (int) toLong(value);
    }

    /** Same as {@link #toInt(Object)}. */
    public static int asInt(Object value) { return toInt(value); }

    /** Same as {@link #toInt(Object)}. */
    public static int getInt(Object value) { return toInt(value); }

    public static double toDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            double d = Double.parseDouble(toStr(value).trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(Object value) {
        return (float) toDouble(value);
    }

    /** Same as {@link #toFloat(Object)}. */
    public static float asFloat(Object value) { return toFloat(value); }

    /**
     * A Boolean is itself; "true" (any case) or a non-zero number is true; null and anything else
     * is false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        return "true".equalsIgnoreCase(toStr(value).trim()) || toDouble(value) != 0;
    }

    /**
     * A timestamp as a {@link Date}, in seconds or milliseconds as {@link DateUtil} reads them.
     */
    public static Date toDate(Object value) {
        return new Date(DateUtil.toMillis(toLong(value)));
    }

    /**
     * A notification id that is the same for the same post id, so a new notification for a post
     * replaces the one already showing.
     */
    public static int toNotificationId(Object postId) {
        int id = toInt(postId);
        return id != 0 ? id : toStr(postId).hashCode();
    }
}
