package com.misaria.g08android.widget.chart;

/**
 * One bar of the range charts: the day's (or month's) max and min, its date label and whether it has data.
 */
public class MyBarChartData {
    private final float max;
    private final float min;
    private final String time;
    private final boolean data;

    public MyBarChartData(float max, float min, String time, boolean data) {
        this.max = max;
        this.min = min;
        this.time = time;
        this.data = data;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public String getTime() {
        return time;
    }

    public boolean isData() {
        return data;
    }
}
