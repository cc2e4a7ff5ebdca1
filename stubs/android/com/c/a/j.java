// Stand-in for MaterialCalendarView's DayViewDecorator under its obfuscated name com.c.a.j.
package com.c.a;

public interface j {

    /** Whether this decorator applies to the day. */
    boolean a(b day);

    /** Decorates the days it applies to. */
    void a(k facade);
}
