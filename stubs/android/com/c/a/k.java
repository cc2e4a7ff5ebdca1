// Stand-in for MaterialCalendarView's DayViewFacade under its obfuscated name com.c.a.k: what a decorator may change on a day cell.
package com.c.a;

import android.graphics.drawable.Drawable;

public class k {

    Drawable background;

    k() {
    }

    /** The day cell's background. */
    public void a(Drawable drawable) {
        background = drawable;
    }
}
