/*
 * Calendar whose single-selection mode skips the base click handling and sends listeners the
 * tapped date with selected=true on every tap, including a tap on a date that is already selected.
 * Other selection modes keep the base behaviour.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class BZCalendarView extends MaterialCalendarView {

    public BZCalendarView(Context context) {
        super(context);
    }

    public BZCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDateClicked(@NonNull CalendarDay calendarDay, boolean selected) {
        if(getSelectionMode() != SELECTION_MODE_SINGLE){
            super.onDateClicked(calendarDay, selected);
        } else {
			dispatchOnDateSelected(calendarDay, true);
        }
    }
}
