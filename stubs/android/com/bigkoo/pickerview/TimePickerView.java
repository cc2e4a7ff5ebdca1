// Stand-in for Android-PickerView's TimePickerView: a plain date picker dialog, within a range, that reports the picked day with the view it was shown for.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Only the year/month/day part of setType is offered: the picked date is at midnight. The
 * styling calls of the builder are taken as given except setSubmitColor, the confirm button colour.
 * Tests confirm through the shown DatePickerDialog's positive button.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;

    protected TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /** Shows the picker; the picked date goes to the listener together with v. */
    public void show(final View v) {
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                builder.listener.onTimeSelect(picked.getTime(), v);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (builder.start != null)
            dialog.getDatePicker().setMinDate(builder.start.getTimeInMillis());
        if (builder.end != null)
            dialog.getDatePicker().setMaxDate(builder.end.getTimeInMillis());
        dialog.show();
        if (builder.submitColor != 0)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private int submitColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second to offer. */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** Label only on the centre item. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Divider colour. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Content text size. */
        public Builder setContentSize(int size) {
            return this;
        }

        /** Text colour. */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /** Confirm button colour. */
        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Where the picker attaches; a dialog needs none. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
