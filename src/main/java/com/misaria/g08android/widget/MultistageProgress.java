package com.misaria.g08android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.misaria.g08android.entity.JiankangMemberRoomEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Track under a tile's level bar: the blue, green and red bands of the sensor's levels, each as wide as its
 * share of the span from the first band's start to the last band's end (grey when there are no bands).
 */
public class MultistageProgress extends View {
    private static final int[] COLORS = {Color.rgb(66, 133, 244), Color.rgb(52, 168, 83), Color.rgb(234, 67, 53)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<List<Double>> bands = new ArrayList<>();

    public MultistageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowType(String type, JiankangMemberRoomEntity.Levels levels) {
        bands.clear();
        if (levels != null) {
            bands.add(levels.blue);
            bands.add(levels.green);
            bands.add(levels.red);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double start = Double.NaN, end = Double.NaN;
        for (List<Double> b : bands) {
            if (b == null || b.size() < 2) continue;
            if (Double.isNaN(start)) start = b.get(0);
            end = b.get(1);
        }
        int w = getWidth(), h = getHeight();
        if (Double.isNaN(start) || end <= start) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, w, h, paint);
            return;
        }
        for (int i = 0; i < bands.size(); i++) {
            List<Double> b = bands.get(i);
            if (b == null || b.size() < 2) continue;
            paint.setColor(COLORS[i]);
            canvas.drawRect((float) ((b.get(0) - start) / (end - start) * w), 0, (float) ((b.get(1) - start) / (end - start) * w), h, paint);
        }
    }
}
