// Stand-in for android-pickers (not served here): common base of the pickers; shows a bottom dialog with a title bar (cancel, title, confirm) and one NumberPicker wheel per column.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public abstract class WheelPicker {
    protected final Activity activity;
    private CharSequence title;
    private boolean canLoop = true, lineVisible = true;
    private int textSize = 16, topPadding, submitTextColor = Color.BLACK, selectedTextColor = Color.BLACK;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public boolean getLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    // The platform NumberPicker offers no API for these looks; labels always sit outside the wheels
    // and columns always share the row by weight.
    public void setLineColor(int color) {
    }

    public void setUnSelectedTextColor(int color) {
    }

    public void setOuterLabelEnable(boolean enable) {
    }

    public void setWeightEnable(boolean enable) {
    }

    protected abstract void makeWheels(LinearLayout row);

    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = barText("取消", Color.GRAY, 0);
        TextView titleView = barText(title, Color.BLACK, 1);
        TextView submit = barText("确定", submitTextColor, 0);
        bar.addView(cancel);
        bar.addView(titleView);
        bar.addView(submit);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, dp(topPadding), 0, 0);
        makeWheels(row);
        root.addView(bar);
        root.addView(row);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView barText(CharSequence text, int color, float weight) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        view.setLayoutParams(new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    protected NumberPicker addWheel(LinearLayout row, String label, float weight) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Text size, selected colour and the divider line reach the wheel only on API 29 and up,
        // where NumberPicker gained these setters; below that they are dropped, while the library
        // draws its own wheel views and honours them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources().getDisplayMetrics()));
            wheel.setTextColor(selectedTextColor);
            wheel.setSelectionDividerHeight(lineVisible ? dp(1) : 0);
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(selectedTextColor);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            row.addView(labelView);
        }
        return wheel;
    }

    protected void setValues(NumberPicker wheel, List<String> values, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, values.size() - 1));
        wheel.setDisplayedValues(values.isEmpty() ? new String[]{""} : values.toArray(new String[0]));
        wheel.setValue(Math.max(0, Math.min(index, values.size() - 1)));
        wheel.setWrapSelectorWheel(canLoop);
    }

    protected static int clamp(int index, List<?> values) {
        return Math.max(0, Math.min(index, values.size() - 1));
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
