// Stand-in for PickerView 3.x (not served here): a bottom dialog with one wheel per field switched on by setType (year, month, day, hour, minute, second); confirm passes the picked time, kept inside setRangDate, to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder b;
    private final Calendar value = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        b = builder;
    }

    public void show() {
        Context c = b.context;
        if (b.date != null) value.setTimeInMillis(b.date.getTimeInMillis());
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        TextView cancel = text(c, "取消", b.cancelColor, b.subCalSize, 0);
        final TextView submit = text(c, "确定", b.submitColor, b.subCalSize, 0);
        bar.addView(cancel);
        bar.addView(text(c, b.title, Color.BLACK, b.titleSize, 1));
        bar.addView(submit);
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!b.type[i]) continue;
            final int field = FIELDS[i];
            NumberPicker wheel = new NumberPicker(c);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Text colour and size reach the wheel only from API 29; earlier versions keep the
            // platform look.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(b.textColorCenter);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize, c.getResources().getDisplayMetrics()));
            }
            wheel.setOnValueChangedListener((p, o, n) -> {
                value.set(field, field == Calendar.MONTH ? n - 1 : n);
                updateWheels();
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (b.labels[i] != null && b.labels[i].length() > 0) row.addView(text(c, b.labels[i], b.textColorCenter, b.contentSize, 0));
        }
        updateWheels();
        root.addView(bar);
        root.addView(row);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            // Only the year wheel keeps to setRangDate while scrolling; other fields may go past
            // the range and are pulled back to the start or end only here, whereas PickerView
            // holds every wheel inside the range as it scrolls.
            if (b.start != null && value.before(b.start)) value.setTimeInMillis(b.start.getTimeInMillis());
            if (b.end != null && value.after(b.end)) value.setTimeInMillis(b.end.getTimeInMillis());
            // v is the confirm button here; PickerView passes the view given to show(View), or
            // null after show().
            b.listener.onTimeSelect(value.getTime(), submit);
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void updateWheels() {
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            int field = FIELDS[i];
            int min = field == Calendar.YEAR ? (b.start != null ? b.start.get(Calendar.YEAR) : 1900) : value.getActualMinimum(field);
            int max = field == Calendar.YEAR ? (b.end != null ? b.end.get(Calendar.YEAR) : 2100) : value.getActualMaximum(field);
            int shift = field == Calendar.MONTH ? 1 : 0;
            wheel.setMinValue(Math.min(min, max) + shift);
            wheel.setMaxValue(Math.max(min, max) + shift);
            wheel.setValue(value.get(field) + shift);
        }
    }

    private static TextView text(Context c, CharSequence s, int color, int sp, float weight) {
        TextView view = new TextView(c);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = new String[6];
        private CharSequence title;
        private int titleSize = 18, contentSize = 18, subCalSize = 17;
        private int textColorCenter = Color.BLACK, cancelColor = Color.GRAY, submitColor = Color.BLACK;
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        // Looks the platform NumberPicker cannot take: labels always sit beside their wheel, and
        // the picker always opens in its own dialog (a null decor view means the same).
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * This setter is ignored, like the next three; in PickerView they set the divider colour,
         * the colour of items off centre, the item spacing and each column's text offset.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
