/*
 * Keeps one child selected through setSelected. updateTabState records a position and marks only
 * that child selected. onFinishInflate wires each inflated child to call it on a tap and then tell
 * the listener the old and new positions. mCurrentItem starts at 0, so the first child is selected
 * after inflation.
 */
package com.xx.baseuilibrary.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal bar of BottomBarItem tabs; exactly one is selected. A tap selects the tab and tells the listener.
 */
public class BottomBarLayout extends LinearLayout {
    private int mCurrentItem;
    private OnItemSelectedListener mOnItemSelectedListener;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // The position is captured per child, so each click listener reports its own index.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before updateTabState overwrites it. Tapping the already selected tab
                    // reports the same number twice, for example 2 and 2.
                    int previous = mCurrentItem;
                    updateTabState(position);
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected((BottomBarItem) v, previous, position);
                    }
                }
            });
        }
        // Applies the starting selection once the children exist.
        updateTabState(mCurrentItem);
    }

    /**
     * There is no range check: a position outside the children, such as -1, leaves every tab
     * unselected.
     */
    public void updateTabState(int position) {
        mCurrentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        boolean onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }
}
