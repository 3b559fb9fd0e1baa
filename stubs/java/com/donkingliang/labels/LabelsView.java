// Stand-in for LabelsView (not served here): a wrapping row of text labels built from a list; tapping a label (while enabled) toggles its selection and reports the click.
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    private static final int SELECTED = 0xFF3F7FFF;
    private final List<Object> datas = new ArrayList<>();
    private final List<Integer> selects = new ArrayList<>();
    private final int gap;
    private OnLabelClickListener clickListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, (label, position, data) -> data);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        selects.clear();
        if (labels == null) return;
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setPadding(gap * 3 / 2, gap / 2, gap * 3 / 2, gap / 2);
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            // Every tap on an enabled label flips its selection, with no cap on how many are
            // selected, whereas the library by default (select type NONE) selects nothing on tap.
            label.setOnClickListener(v -> {
                if (!isEnabled()) return;
                if (selects.contains(position)) selects.remove((Integer) position);
                else selects.add(position);
                paint(label, position);
                if (clickListener != null) clickListener.onLabelClick(label, datas.get(position), position);
            });
            datas.add(labels.get(i));
            paint(label, i);
            addView(label);
        }
    }

    /**
     * Colours, corner radius, padding and the gap between labels and lines are fixed here, while
     * the library takes them from the view's XML attributes.
     */
    private void paint(TextView label, int position) {
        boolean on = selects.contains(position);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(gap * 2);
        bg.setColor(on ? SELECTED : Color.WHITE);
        bg.setStroke(Math.max(1, gap / 8), on ? SELECTED : Color.GRAY);
        label.setBackground(bg);
        label.setTextColor(on ? Color.WHITE : Color.DKGRAY);
    }

    public void setSelects(List<Integer> positions) {
        selects.clear();
        for (Integer p : positions) if (p >= 0 && p < datas.size() && !selects.contains(p)) selects.add(p);
        for (int i = 0; i < getChildCount(); i++) paint((TextView) getChildAt(i), i);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) if (selects.contains(i)) list.add((T) datas.get(i));
        return list;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            width = Math.max(width, x - gap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }
}
