/*
 * Draws the ring in the top-left square whose side is the view's smaller dimension. It draws a
 * full grey circle, then the coloured arc clockwise from twelve o'clock, then the number centred
 * inside.
 */
package com.misaria.g08android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a 0-100 score: grey track, an arc in the progress colour and the score in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressColor = Color.GREEN;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped, so -5 draws as 0 and 130 as 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // Inset by half the stroke so the stroke stays inside the square; with size 200 the stroke
        // is 20 and the oval spans 10 to 190.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Sweeps 3.6 degrees per point, so 75 draws 270 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        // The shared paint switches to fill here, otherwise the text would be drawn as a thick
        // outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
