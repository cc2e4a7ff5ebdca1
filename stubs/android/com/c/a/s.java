// Stand-in for MaterialCalendarView's OnRangeSelectedListener under its obfuscated name com.c.a.s.
package com.c.a;

import java.util.List;

public interface s {

    /** dates: every day of the range, in order. */
    void a(n widget, List<b> dates);
}
