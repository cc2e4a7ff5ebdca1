// Stand-in for MaterialCalendarView under its obfuscated name com.c.a.n: a month grid with a title bar, paging, decorators and none/single/multiple/range selection.
package com.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.a.g;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Child 0 is the title bar (previous, title, next), child 1 the weekday row, child 2 six weeks of
 * day cells, each a TextView tagged with its day (b). A tap on a cell goes through d(day, selected).
 * Selection modes: 0 none, 1 single (default), 2 multiple, 3 range.
 */
public class n extends LinearLayout {

    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final TextView[] cells = new TextView[42];
    private final int selectionColor;
    private final Set<b> selected = new LinkedHashSet<>();
    private final List<j> decorators = new ArrayList<>();
    private Calendar month;
    private b minDate;
    private b maxDate;
    private b rangeStart;
    private int selectionMode = 1;
    private boolean allowClickOutside = true;
    private g titleFormatter;
    private q dateListener;
    private r monthListener;
    private s rangeListener;

    public n(Context context) {
        this(context, null);
    }

    public n(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        selectionColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        previous = cell(bar, "<", cellHeight);
        title = cell(bar, "", cellHeight);
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        next = cell(bar, ">", cellHeight);
        addView(bar);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(1);
            }
        });

        LinearLayout weekdays = new LinearLayout(context);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for (int i = 0; i < 7; i++, sunday.add(Calendar.DATE, 1))
            cell(weekdays, weekday.format(sunday.getTime()), cellHeight);
        addView(weekdays);

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final TextView cell = cell(row, "", cellHeight);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked((b) cell.getTag());
                    }
                });
                cells[week * 7 + i] = cell;
            }
            grid.addView(row);
        }
        addView(grid);

        month = b.a().f();
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    private TextView cell(LinearLayout parent, String text, int height) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        parent.addView(view, new LayoutParams(0, height, 1));
        return view;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        rangeStart = null;
        if (mode == 0) {
            selected.clear();
            render();
        }
    }

    /** Whether days of the neighbouring months are shown and can be tapped. */
    public void setAllowClickDaysOutsideCurrentMonth(boolean allow) {
        allowClickOutside = allow;
        render();
    }

    public void setTitleFormatter(g formatter) {
        titleFormatter = formatter;
        render();
    }

    public void setOnDateChangedListener(q listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(r listener) {
        monthListener = listener;
    }

    public void setOnRangeSelectedListener(s listener) {
        rangeListener = listener;
    }

    /** Marks a day selected or not, without telling the listener. */
    public void a(Date date, boolean select) {
        if (select)
            selected.add(b.of(date));
        else
            selected.remove(b.of(date));
        render();
    }

    /** Adds a decorator. */
    public void a(j decorator) {
        decorators.add(decorator);
        render();
    }

    /** The current settings; a().a(min).b(max).a() changes the date range. */
    public State i() {
        return new State();
    }

    public class State {
        /** Starts an edit. */
        public Editor a() {
            return new Editor();
        }
    }

    public class Editor {
        private b min = minDate;
        private b max = maxDate;

        /** Minimum date. */
        public Editor a(Date date) {
            min = date == null ? null : b.of(date);
            return this;
        }

        /** Maximum date. */
        public Editor b(Date date) {
            max = date == null ? null : b.of(date);
            return this;
        }

        /** Applies the edit; the shown month moves into the range. */
        public void a() {
            minDate = min;
            maxDate = max;
            b first = b.of(month);
            if (minDate != null && first.compare(minDate) < 0 && !sameMonth(first, minDate))
                month = monthOf(minDate);
            if (maxDate != null && first.compare(maxDate) > 0)
                month = monthOf(maxDate);
            render();
        }
    }

    /** A tap on a day: selection per the mode (range mode reports the days from start to end). */
    protected void d(b day, boolean select) {
        if (selectionMode == 1) {
            selected.clear();
            selected.add(day);
            render();
            c(day, true);
        } else if (selectionMode == 2) {
            if (select)
                selected.add(day);
            else
                selected.remove(day);
            render();
            c(day, select);
        } else if (selectionMode == 3) {
            selected.clear();
            if (rangeStart == null) {
                rangeStart = day;
                selected.add(day);
                render();
                c(day, true);
                return;
            }
            b first = rangeStart.compare(day) <= 0 ? rangeStart : day;
            b last = first == day ? rangeStart : day;
            rangeStart = null;
            List<b> days = new ArrayList<>();
            for (Calendar c = first.f(); b.of(c).compare(last) <= 0; c.add(Calendar.DATE, 1))
                days.add(b.of(c));
            selected.addAll(days);
            render();
            if (rangeListener != null)
                rangeListener.a(this, days);
        }
    }

    /** Tells the date listener of a selection change. */
    protected void c(b day, boolean select) {
        if (dateListener != null)
            dateListener.a(this, day, select);
    }

    private void onCellClicked(b day) {
        if (day == null || !inRange(day) || (!allowClickOutside && !sameMonth(day, b.of(month))))
            return;
        d(day, !selected.contains(day));
        if (!sameMonth(day, b.of(month))) {
            month = monthOf(day);
            render();
            if (monthListener != null)
                monthListener.a(this, b.of(month));
        }
    }

    private void goToMonth(int delta) {
        Calendar target = (Calendar) month.clone();
        target.add(Calendar.MONTH, delta);
        if (!monthAllowed(target))
            return;
        month = target;
        render();
        if (monthListener != null)
            monthListener.a(this, b.of(month));
    }

    private boolean monthAllowed(Calendar firstDay) {
        b first = b.of(firstDay);
        Calendar end = (Calendar) firstDay.clone();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        return (maxDate == null || first.compare(maxDate) <= 0) && (minDate == null || b.of(end).compare(minDate) >= 0);
    }

    private boolean inRange(b day) {
        return (minDate == null || day.compare(minDate) >= 0) && (maxDate == null || day.compare(maxDate) <= 0);
    }

    private static boolean sameMonth(b x, b y) {
        return x.b() == y.b() && x.c() == y.c();
    }

    private static Calendar monthOf(b day) {
        Calendar c = day.f();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private void render() {
        b first = b.of(month);
        title.setText(titleFormatter != null ? titleFormatter.a(first)
                : new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()));
        Calendar before = (Calendar) month.clone();
        before.add(Calendar.MONTH, -1);
        Calendar after = (Calendar) month.clone();
        after.add(Calendar.MONTH, 1);
        previous.setEnabled(monthAllowed(before));
        next.setEnabled(monthAllowed(after));
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (TextView cell : cells) {
            b d = b.of(day);
            boolean inMonth = sameMonth(d, first);
            boolean isSelected = selected.contains(d);
            cell.setTag(d);
            cell.setText(String.valueOf(d.d()));
            cell.setVisibility(inMonth || allowClickOutside ? VISIBLE : INVISIBLE);
            cell.setTextColor(isSelected ? Color.WHITE : inMonth && inRange(d) ? Color.DKGRAY : Color.LTGRAY);
            k facade = new k();
            for (j decorator : decorators) {
                if (decorator.a(d))
                    decorator.a(facade);
            }
            if (isSelected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                cell.setBackground(circle);
            } else {
                cell.setBackground(facade.background);
            }
            day.add(Calendar.DATE, 1);
        }
    }
}
