/*
 * Chooses the height spec before ListView measures itself. With more adapter rows than the fixed
 * count, the height is fixed to the padding, the first n rows and the dividers between them.
 * Otherwise an AT_MOST spec of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec holds, lets
 * the list measure every row.
 */
package com.misaria.g08android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows; after setFixItemCount(n) it is as tall as its first n rows
 * and scrolls the rest.
 */
public class FixItemListView extends ListView {
    private int fixItemCount;

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixItemCount(int count) {
        fixItemCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (fixItemCount > 0 && adapter != null && adapter.getCount() > fixItemCount) {
            int height = getPaddingTop() + getPaddingBottom() + getDividerHeight() * (fixItemCount - 1);
            for (int i = 0; i < fixItemCount; i++) {
                // Rows are measured at the list's width and unbounded height; for example three
                // 40-px rows with a 1-px divider and no padding give 122.
                View item = adapter.getView(i, null, this);
                item.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += item.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
