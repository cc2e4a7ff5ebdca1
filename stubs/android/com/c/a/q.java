// Stand-in for MaterialCalendarView's OnDateSelectedListener under its obfuscated name com.c.a.q.
package com.c.a;

public interface q {

    void a(n widget, b date, boolean selected);
}
