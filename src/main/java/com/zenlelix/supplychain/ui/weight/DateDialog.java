package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.c.a.b;
import com.c.a.n;
import com.c.a.s;
import com.c.a.a.g;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.zenlelix.supplychain.ui.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期选择.
 */

public class DateDialog extends BaseDialog {

    /**
     * Calendar sheet at the bottom. Picks go to the listener given to setRangeListener.
     */
    public DateDialog(Context context) {
        super(context, R.style.DialogTransBottomStyle);
    }

    /**
     * Shared by every instance, with the locale fixed when the class loads.
     */
    private static final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

    @Override
    protected void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lay_date_dialog, null);
        setContentView(contentView);
        n calendarView = (n) findViewById(R.id.cv_condition_date);
        calendarView.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.color_theme));
        calendarView.setSelectionMode(3);
        calendarView.setTitleFormatter(new g() {
            @Override
            public CharSequence a(b calendarDay) {
                return titleFormat.format(calendarDay.e());
            }
        });
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setPadding(0, 0);
        // -1 and -2 equal LayoutParams.MATCH_PARENT and WRAP_CONTENT, giving full width and
        // content height.
        setWidth(-1);
        setHeight(-2);
    }


    //设置日历对话框监听
    public DateDialog setRangeListener(s listener) {
        // Looks the view up again, so this must be called after initView has set the content view.
        n calendarView = (n) findViewById(R.id.cv_condition_date);
        calendarView.setOnRangeSelectedListener(listener);
        return this;
    }
}
