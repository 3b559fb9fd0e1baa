package com.misaria.g08android.entity;

/**
 * One day/week/month of a sensor's readings; value is null where there is no data. time and type
 * are set locally (display date, sensor type).
 */
public class JianKangDetailsEntity {
    private String timestamp;
    private Double value;
    private Double max;
    private Double min;
    private Double avg;
    private String time;
    private String type;

    public String getTimestamp() {
        return timestamp;
    }

    public Double getValue() {
        return value;
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }

    public Double getAvg() {
        return avg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
