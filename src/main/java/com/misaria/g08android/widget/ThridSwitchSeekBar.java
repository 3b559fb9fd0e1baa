/*
 * Registers itself as its own change listener and acts only when a touch ends. The progress then
 * snaps to 0, 50 or 100, and the callback for that stop fires. setProgress from code fires no
 * callback. Calling setOnSeekBarChangeListener elsewhere replaces this listener, and the snapping
 * with it.
 */
package com.misaria.g08android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A three-stop seek bar (0, 50, 100): on release it snaps to the nearest stop and reports which one. */
public class ThridSwitchSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekTouchListener listener;

    public interface SeekTouchListener {
        void touchTop(SeekBar seekBar);

        void touchMiddle(SeekBar seekBar);

        void touchEnd(SeekBar seekBar);
    }

    public ThridSwitchSeekBar(Context context) {
        this(context, null);
    }

    public ThridSwitchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setSeekTouchListenr(SeekTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int p = getProgress();
        // The cut-offs are 25 and 75: 24 snaps to 0, 30 and 74 to 50, and 75 to 100.
        int stop = p < 25 ? 0 : p < 75 ? 50 : 100;
        setProgress(stop);
        if (listener == null) return;
        if (stop == 0) listener.touchTop(this);
        else if (stop == 50) listener.touchMiddle(this);
        else listener.touchEnd(this);
    }
}
