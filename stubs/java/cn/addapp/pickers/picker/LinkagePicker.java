// Stand-in for android-pickers (not served here): two or three linked wheels whose values come from a DataProvider; confirm calls the OnMoreItemPickListener with the picked items.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

import cn.addapp.pickers.listeners.OnMoreItemPickListener;

/**
 * Shows the two or three linked columns as platform NumberPicker wheels, unlike android-pickers,
 * which draws its own WheelView.
 */
public class LinkagePicker extends WheelPicker {
    private final DataProvider provider;
    private final int[] selected = new int[3];
    private String[] labels = {};
    private float[] weights = {};
    private List<String> first, second, third;
    private NumberPicker secondWheel, thirdWheel;
    private OnMoreItemPickListener<? super String> listener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        super(activity);
        this.provider = provider;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        setSelectedIndex(firstIndex, secondIndex, 0);
    }

    public void setSelectedIndex(int firstIndex, int secondIndex, int thirdIndex) {
        selected[0] = firstIndex;
        selected[1] = secondIndex;
        selected[2] = thirdIndex;
    }

    public void setLabel(String... labels) {
        this.labels = labels;
    }

    public void setColumnWeight(float... weights) {
        this.weights = weights;
    }

    public void setOnMoreItemPickListener(OnMoreItemPickListener<? super String> listener) {
        this.listener = listener;
    }

    private String label(int i) {
        return i < labels.length ? labels[i] : null;
    }

    private float weight(int i) {
        return i < weights.length ? weights[i] : 1;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        first = provider.provideFirstData();
        NumberPicker firstWheel = addWheel(row, label(0), weight(0));
        secondWheel = addWheel(row, label(1), weight(1));
        thirdWheel = provider.isOnlyTwo() ? null : addWheel(row, label(2), weight(2));
        selected[0] = clamp(selected[0], first);
        setValues(firstWheel, first, selected[0]);
        fillSecond();
        firstWheel.setOnValueChangedListener((p, o, n) -> {
            selected[0] = n;
            fillSecond();
        });
        secondWheel.setOnValueChangedListener((p, o, n) -> {
            selected[1] = n;
            fillThird();
        });
        if (thirdWheel != null) thirdWheel.setOnValueChangedListener((p, o, n) -> selected[2] = n);
    }

    private void fillSecond() {
        second = nonNull(provider.provideSecondData(selected[0]));
        selected[1] = clamp(selected[1], second);
        setValues(secondWheel, second, selected[1]);
        fillThird();
    }

    private void fillThird() {
        if (thirdWheel == null) return;
        third = nonNull(provider.provideThirdData(selected[0], selected[1]));
        selected[2] = clamp(selected[2], third);
        setValues(thirdWheel, third, selected[2]);
    }

    private static List<String> nonNull(List<String> list) {
        return list != null ? list : Collections.<String>emptyList();
    }

    private static String at(List<String> list, int index) {
        return list == null || list.isEmpty() ? null : list.get(index);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onItemPicked(at(first, selected[0]), at(second, selected[1]), thirdWheel == null ? null : at(third, selected[2]));
        }
    }

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }
}
