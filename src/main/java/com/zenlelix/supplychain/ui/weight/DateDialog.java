/*
 * Presents a full-width calendar at the bottom of the screen for picking a date range. initView
 * builds it, and setRangeListener attaches the caller's range callback to the same view.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.zenlelix.supplychain.ui.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期选择.
 */

public class DateDialog extends BaseDialog {

    public DateDialog(Context context) {
        super(context, R.style.DialogTransBottomStyle);
    }

    /**
     * Shared by all instances; month titles come out in year-then-month form with the 年 and 月
     * suffixes, using the device locale.
     */
    private static final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

    @Override
    protected void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lay_date_dialog, null);
        setContentView(contentView);
        MaterialCalendarView calendarView = findViewById(R.id.cv_condition_date);
        // Colors the calendar's first child view with the theme color.
        calendarView.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.color_theme));
        // Range mode lets the user mark a start and an end day, and the span is delivered to the
        // OnRangeSelectedListener.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                return titleFormat.format(calendarDay.getDate());
            }
        });
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setPadding(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }


    //设置日历对话框监听
    public DateDialog setRangeListener(OnRangeSelectedListener listener) {
        // Looks the calendar up again by id, so this works only after initView has set the content
        // view; returns this for chaining.
        MaterialCalendarView calendarView = findViewById(R.id.cv_condition_date);
        calendarView.setOnRangeSelectedListener(listener);
        return this;
    }
}
