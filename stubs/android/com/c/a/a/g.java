// Stand-in for MaterialCalendarView's TitleFormatter under its obfuscated name com.c.a.a.g.
package com.c.a.a;

import com.c.a.b;

public interface g {

    /** The title for the month whose first day is given. */
    CharSequence a(b day);
}
