/*
 * Shows a month calendar of the user's sign-in days and signs the user in on a tapped day.
 * loadData requests the days from startDate to endDate, both in yyyyMMdd form. The constructor
 * sets these to the current month, and each month change resets them. The default branch of
 * onResult marks each returned day selected, shows how many there are, and rings today when today
 * is missing. A tapped day sends addUserSignin with request code 1, whose reply reloads the month.
 * The calendar's tag serves as a flag: loadData sets it to true and onResult sets it to false.
 */
package com.zenlelix.supplychain.ui.own;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignInFrag extends BaseRequestFragment {

    /**
     * Indexed by Calendar's 0-based month, so index 0 gives "一" and index 11 gives "十二".
     */
    private static final String[] chineseMonths = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    /**
     * Bounds of the month to load, both as yyyyMMdd strings.
     */
    private String startDate, endDate;

    public SignInFrag() {
        final SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
        Calendar instance = Calendar.getInstance();
        // Adding 0 months leaves the month unchanged, and setting DATE to 1 moves to the first of
        // the current month.
        instance.add(Calendar.MONTH, 0);
        instance.set(Calendar.DATE, 1);
        startDate = sd.format(instance.getTime());
        instance = Calendar.getInstance();
        // getActualMaximum gives the month's real length. In a 30-day month, for example, endDate
        // ends in "30".
        instance.set(Calendar.DATE, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = sd.format(instance.getTime());
    }

    @Override
    public void onResult(String jsonStr, int requestCode, Object... args) {
        switch (requestCode) {
            case 1:
                loadData();
                break;
            default:
                MaterialCalendarView calendarView = findView(R.id.calendarView);
                List<String> list = (List<String>) JsonUtil.parse(jsonStr).get("result");
                // Each returned string is parsed as yyyyMMdd and its day is marked selected.
                for (String s : list) {
                    calendarView.setDateSelected(DateUtil.parse(s, "yyyyMMdd"), true);
                }
                // With the tag false again, later taps on days send sign-in requests.
                calendarView.setTag(false);
                final String todayDate = DateUtil.format(new Date(), "yyyyMMdd");
                // Today gets the circle background only when its date string is not among the
                // returned sign-in days.
                if (!list.contains(todayDate)) {
                    calendarView.addDecorator(new TodayDecorator());
                }
                // The day count shown is the number of dates in the reply.
                setViewText(R.id.tv_sign_in_title_days, DataUtil.asString(list.size()));
                break;
        }
    }

    /**
     * Decorates only the cell equal to today's date, drawing the today_circle_background drawable
     * behind it.
     */
    private class TodayDecorator implements DayViewDecorator {
        private final CalendarDay today;
        private final Drawable todayBackground;

        public TodayDecorator() {
            today = CalendarDay.today();
            todayBackground = getResources().getDrawable(R.drawable.today_circle_background);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade facade) {
            facade.setBackgroundDrawable(todayBackground);
        }
    }

    @Override
    protected void initView() {
        getFlexibleBar().setTitle("我的签到");
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        final MaterialCalendarView calendarView = findView(R.id.calendarView);
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);
        Calendar rangeStart = Calendar.getInstance();
        // The range starts on the first of January of last year.
        rangeStart.set(rangeStart.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1);
        Calendar rangeEnd = Calendar.getInstance();
        // The range ends on the last day of the current month, so the calendar can show nothing
        // past it.
        rangeEnd.set(rangeEnd.get(Calendar.YEAR), rangeEnd.get(Calendar.MONTH), rangeEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is 0-based and so matches the array: March is index 2, which gives "三".
        setViewText(R.id.tv_sign_in_title_month, chineseMonths[rangeEnd.get(Calendar.MONTH)]);
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                return monthFormat.format(day.getDate());
            }
        });
        calendarView.getChildAt(0).setBackgroundColor(getResColor(R.color.color_theme));
        calendarView.state().edit().setMinimumDate(rangeStart.getTime()).setMaximumDate(rangeEnd.getTime()).commit();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                if (!DataUtil.toBoolean(widget.getTag())) {
                    // getMonth is 0-based, so 1 is added. A date with month index 0 and day 5
                    // gives the year followed by "0105".
                    StringBuilder stringBuilder = new StringBuilder().append(date.getYear())
                            .append(String.format(Locale.SIMPLIFIED_CHINESE, "%02d", (date.getMonth() + 1)))
                            .append(String.format(Locale.SIMPLIFIED_CHINESE, "%02d", date.getDay()));
                    // Request code 1 makes onResult reload the month, so the new day shows as
                    // signed in.
                    request(ApiUrls.buildUrl("addUserSignin"), new ParamMap(
                            new String[]{"user_token", "signin_date"},
                            new String[]{getUserToken(), DataUtil.asString(stringBuilder)}), 1);
                }
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // startDate takes the day passed for the new month, in the same yyyyMMdd form.
                StringBuilder stringBuilder = new StringBuilder().append(date.getYear())
                        .append(String.format(Locale.SIMPLIFIED_CHINESE, "%02d", (date.getMonth() + 1)))
                        .append(String.format(Locale.SIMPLIFIED_CHINESE, "%02d", date.getDay()));
                startDate = DataUtil.asString(stringBuilder);
                SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
                // The same calendar is moved to the month's last day to form endDate.
                Calendar instance = date.getCalendar();
                instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sd.format(instance.getTime());
                // The month label uses the 0-based month index directly as the array index.
                setViewText(R.id.tv_sign_in_title_month, chineseMonths[date.getMonth()]);
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        // While the tag is true, date selections made during loading are not sent as sign-ins
        ((MaterialCalendarView)findView(R.id.calendarView)).setTag(true);
        // No request code is passed, so the reply goes to the default branch of onResult.
        request(ApiUrls.buildUrl("listUserSignin"),
                new ParamMap(new String[]{"user_token", "start_date", "end_date"},
                        new String[]{getUserToken(), startDate, endDate}));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_sign_in;
    }

    @Override
    protected boolean shouldShowLoading(int requestCode) {
        // No loading indicator is shown for any request of this fragment.
        return false;
    }
}
