// Stand-in for MaterialCalendarView's OnMonthChangedListener under its obfuscated name com.c.a.r.
package com.c.a;

public interface r {

    /** date is the first day of the month now shown. */
    void a(n widget, b date);
}
