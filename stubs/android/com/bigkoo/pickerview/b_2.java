// Stand-in for Android-PickerView's TimePickerView under its obfuscated name b_2 (builder b_2.a, listener b_2.b).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

public class b_2 extends TimePickerView {

    /** = OnTimeSelectListener. */
    public interface b {
        void a(Date date, View v);
    }

    private b_2(TimePickerView.Builder builder) {
        super(builder);
    }

    /** = show(View). */
    public void a(View v) {
        show(v);
    }

    /** = Builder, with every setter named a..d. */
    public static class a {
        private final TimePickerView.Builder builder;

        public a(Context context, final b listener) {
            builder = new TimePickerView.Builder(context, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    listener.a(date, v);
                }
            });
        }

        public a a(boolean[] type) {
            builder.setType(type);
            return this;
        }

        public a a(String year, String month, String day, String hours, String mins, String seconds) {
            builder.setLabel(year, month, day, hours, mins, seconds);
            return this;
        }

        public a a(boolean centerLabel) {
            builder.a(centerLabel);
            return this;
        }

        public a d(int color) {
            builder.d(color);
            return this;
        }

        public a c(int size) {
            builder.c(size);
            return this;
        }

        public a b(int color) {
            builder.b(color);
            return this;
        }

        public a a(int color) {
            builder.a(color);
            return this;
        }

        public a a(Calendar date) {
            builder.setDate(date);
            return this;
        }

        public a a(Calendar start, Calendar end) {
            builder.setRangDate(start, end);
            return this;
        }

        public a a(ViewGroup decorView) {
            builder.setDecorView(decorView);
            return this;
        }

        /** = build(). */
        public b_2 a() {
            return new b_2(builder);
        }
    }
}
