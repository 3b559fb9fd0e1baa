// Stand-in for android-pickers (not served here): one wheel offering the given items; confirm calls the OnItemPickListener with the picked index and item.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * Shows the items on one platform NumberPicker wheel, unlike android-pickers, which draws its own
 * WheelView.
 */
public class SinglePicker<T> extends WheelPicker {
    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<? super T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<? super T> listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(String.valueOf(item));
        selectedIndex = clamp(selectedIndex, items);
        NumberPicker wheel = addWheel(row, null, 1);
        setValues(wheel, names, selectedIndex);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedIndex = newVal);
    }

    @Override
    protected void onSubmit() {
        if (listener != null && !items.isEmpty()) listener.onItemPicked(selectedIndex, items.get(selectedIndex));
    }
}
