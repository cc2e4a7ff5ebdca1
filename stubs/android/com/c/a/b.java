// Stand-in for MaterialCalendarView's CalendarDay under its obfuscated name com.c.a.b: one day (year, 0-based month, day).
package com.c.a;

import java.util.Calendar;
import java.util.Date;

public final class b {

    private final int year;
    private final int month;
    private final int day;

    b(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The day of a calendar's date. */
    static b of(Calendar calendar) {
        return new b(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    static b of(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return of(calendar);
    }

    /** Today. */
    public static b a() {
        return of(Calendar.getInstance());
    }

    /** Year. */
    public int b() {
        return year;
    }

    /** Month, 0 to 11. */
    public int c() {
        return month;
    }

    /** Day of the month. */
    public int d() {
        return day;
    }

    /** Start of the day. */
    public Date e() {
        return f().getTime();
    }

    /** A new Calendar at the start of the day. */
    public Calendar f() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** Orders days: negative when this one is earlier. */
    int compare(b other) {
        return (year * 13 + month) * 32 + day - ((other.year * 13 + other.month) * 32 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b && compare((b) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }
}
