// Stand-in for android-pickers (not served here): year, month and day wheels kept inside the set range; reports wheel moves to an OnWheelListener and the confirmed date ("yyyy", "MM", "dd") to an OnYearMonthDayPickListener.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows the year, month and day as three platform NumberPicker wheels, unlike android-pickers,
 * which draws its own WheelView.
 */
public class DatePicker extends WheelPicker {
    private final int[] start = {1900, 1, 1}, end = {2100, 12, 31};
    private int year = 2000, month = 1, day = 1;
    private String[] labels = {};
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        start[0] = startYear;
        start[1] = startMonth;
        start[2] = startDay;
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        end[0] = endYear;
        end[1] = endMonth;
        end[2] = endDay;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh(true);
    }

    public void setLabel(String... labels) {
        this.labels = labels;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    private int monthMin() {
        return year == start[0] ? start[1] : 1;
    }

    private int monthMax() {
        return year == end[0] ? end[1] : 12;
    }

    private int dayMin() {
        return year == start[0] && month == start[1] ? start[2] : 1;
    }

    private int dayMax() {
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == end[0] && month == end[1] ? Math.min(days, end[2]) : days;
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(String.format(Locale.US, format, i));
        return list;
    }

    private void refresh(boolean withYear) {
        year = Math.max(start[0], Math.min(year, end[0]));
        month = Math.max(monthMin(), Math.min(month, monthMax()));
        day = Math.max(dayMin(), Math.min(day, dayMax()));
        if (yearWheel == null) return;
        if (withYear) setValues(yearWheel, numbers(start[0], end[0], "%d"), year - start[0]);
        setValues(monthWheel, numbers(monthMin(), monthMax(), "%02d"), month - monthMin());
        setValues(dayWheel, numbers(dayMin(), dayMax(), "%02d"), day - dayMin());
    }

    private String label(int i) {
        return i < labels.length ? labels[i] : null;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        yearWheel = addWheel(row, label(0), 1);
        monthWheel = addWheel(row, label(1), 1);
        dayWheel = addWheel(row, label(2), 1);
        refresh(true);
        yearWheel.setOnValueChangedListener((p, o, n) -> {
            year = start[0] + n;
            refresh(false);
            if (wheelListener != null) wheelListener.onYearWheeled(n, String.valueOf(year));
        });
        monthWheel.setOnValueChangedListener((p, o, n) -> {
            month = monthMin() + n;
            refresh(false);
            if (wheelListener != null) wheelListener.onMonthWheeled(n, String.format(Locale.US, "%02d", month));
        });
        dayWheel.setOnValueChangedListener((p, o, n) -> {
            day = dayMin() + n;
            if (wheelListener != null) wheelListener.onDayWheeled(n, String.format(Locale.US, "%02d", day));
        });
    }

    @Override
    protected void onSubmit() {
        if (pickListener != null) {
            pickListener.onDatePicked(String.valueOf(year), String.format(Locale.US, "%02d", month), String.format(Locale.US, "%02d", day));
        }
    }

    public abstract static class OnYearMonthDayPickListener {
        public abstract void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
