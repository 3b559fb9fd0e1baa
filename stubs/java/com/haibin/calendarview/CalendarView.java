// Stand-in for CalendarView (not served here): a month grid (swipe sideways for the next/previous month) with marked days, a range, day selection and long-press, and a year view of twelve months (swipe for other years).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private final int[] min = {1971, 1, 1}, max = {2055, 12, 31};
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final LinearLayout weekBar, grid;
    private final int slop;
    private Calendar selected;
    private int shownYear, shownMonth;
    private boolean yearMode, preventLongPressedSelect;
    private float downX, downY;
    private boolean swiping;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnCalendarLongClickListener longClickListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        weekBar = new LinearLayout(context);
        // The week always starts on Sunday here, whereas the library lets XML attributes choose
        // the first weekday.
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) weekBar.addView(cell(name, Color.GRAY));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(weekBar);
        addView(grid);
        select(make(getCurYear(), getCurMonth(), getCurDay()), false);
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /**
     * Any date is selected here, even one outside the range, whereas the library ignores dates
     * outside it.
     */
    public void scrollToCalendar(int year, int month, int day) {
        yearMode = false;
        select(make(year, month, day), false);
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min[0] = minYear;
        min[1] = minMonth;
        min[2] = minDay;
        max[0] = maxYear;
        max[1] = maxMonth;
        max[2] = maxDay;
        render();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        render();
    }

    public void showYearSelectLayout(int year) {
        yearMode = true;
        shownYear = year;
        render();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener, boolean preventLongPressedSelect) {
        longClickListener = listener;
        this.preventLongPressedSelect = preventLongPressedSelect;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    private static Calendar make(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private boolean inRange(int year, int month, int day) {
        int k = key(year, month, day);
        return k >= key(min[0], min[1], min[2]) && k <= key(max[0], max[1], max[2]);
    }

    private static int daysIn(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        shownYear = calendar.getYear();
        shownMonth = calendar.getMonth();
        render();
        if (selectListener != null) selectListener.onCalendarSelect(calendar, isClick);
    }

    private void showMonth(int year, int month) {
        yearMode = false;
        int day = year == getCurYear() && month == getCurMonth() ? getCurDay() : 1;
        while (day < daysIn(year, month) && !inRange(year, month, day)) day++;
        select(make(year, month, day), false);
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private void render() {
        grid.removeAllViews();
        weekBar.setVisibility(yearMode ? GONE : VISIBLE);
        if (yearMode) {
            // The year view lists month names only, where the library draws a small grid of days
            // for each month.
            for (int r = 0; r < 4; r++) {
                LinearLayout row = new LinearLayout(getContext());
                for (int c = 1; c <= 3; c++) {
                    final int month = r * 3 + c;
                    boolean ok = key(shownYear, month, 31) >= key(min[0], min[1], min[2]) && key(shownYear, month, 1) <= key(max[0], max[1], max[2]);
                    TextView view = cell(month + "月", ok ? Color.BLACK : Color.LTGRAY);
                    if (ok) view.setOnClickListener(v -> showMonth(shownYear, month));
                    row.addView(view);
                }
                grid.addView(row);
            }
            return;
        }
        int lead = new GregorianCalendar(shownYear, shownMonth - 1, 1).get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = daysIn(shownYear, shownMonth);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < 7; c++) {
                int day = r * 7 + c - lead + 1;
                // Days of the neighbouring months are left blank here, while the library shows
                // them in the grid by default.
                if (day < 1 || day > days) {
                    row.addView(cell("", Color.BLACK));
                    continue;
                }
                final Calendar calendar = make(shownYear, shownMonth, day);
                Calendar scheme = schemes.get(calendar.toString());
                boolean ok = inRange(shownYear, shownMonth, day);
                TextView view = cell(String.valueOf(day), !ok ? Color.LTGRAY : scheme != null ? scheme.getSchemeColor() : Color.BLACK);
                if (scheme != null) {
                    calendar.setScheme(scheme.getScheme());
                    calendar.setSchemeColor(scheme.getSchemeColor());
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (calendar.toString().equals(selected.toString())) view.setBackgroundColor(0xFFD6E4FF);
                view.setOnClickListener(v -> {
                    if (ok) select(calendar, true);
                    else if (selectListener != null) selectListener.onCalendarOutOfRange(calendar);
                });
                view.setOnLongClickListener(v -> {
                    if (longClickListener == null) return false;
                    if (!ok) {
                        longClickListener.onCalendarLongClickOutOfRange(calendar);
                        return true;
                    }
                    longClickListener.onCalendarLongClick(calendar);
                    if (!preventLongPressedSelect) select(calendar, true);
                    return true;
                });
                row.addView(view);
            }
            grid.addView(row);
        }
    }

    private void page(int delta) {
        if (yearMode) {
            int year = shownYear + delta;
            if (year < min[0] || year > max[0]) return;
            shownYear = year;
            render();
            if (yearChangeListener != null) yearChangeListener.onYearChange(year);
            return;
        }
        int index = shownYear * 12 + shownMonth - 1 + delta;
        if (index < min[0] * 12 + min[1] - 1 || index > max[0] * 12 + max[1] - 1) return;
        showMonth(index / 12, index % 12 + 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(e.getX() - downX);
            swiping |= dx > slop && dx > Math.abs(e.getY() - downY);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(e.getX() - downX) > slop) {
            // A month or year turns only when the finger lifts after moving past the touch slop,
            // with no sliding pages like the library's pager.
            page(e.getX() < downX ? 1 : -1);
        }
        return true;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClick(Calendar calendar);

        void onCalendarLongClickOutOfRange(Calendar calendar);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
