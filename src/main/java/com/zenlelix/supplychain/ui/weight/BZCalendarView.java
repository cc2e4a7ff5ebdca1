package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

public class BZCalendarView extends com.c.a.n {

    public BZCalendarView(Context context) {
        super(context);
    }

    public BZCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void d(@NonNull com.c.a.b calendarDay, boolean b) {
        if(getSelectionMode() != 1){
            super.d(calendarDay, b);
        } else {
			c(calendarDay, true);
        }
    }
}
