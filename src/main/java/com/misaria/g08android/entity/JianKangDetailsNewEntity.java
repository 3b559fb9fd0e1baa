/*
 * Daily heart-rate detail: three Hr slots for the day's max, average and min, plus a timestamp
 * string. Each slot holds a full Hr with its own mean, min and max, so a reader picks both the
 * slot and the figure. Slots stay null until set. Unlike ECGDataEntity this type is not
 * Serializable.
 */
package com.misaria.g08android.entity;

public class JianKangDetailsNewEntity {

    //当日最大心率
    private Hr max;
    //当日平均心率
    private Hr avg;
    //当日最小心率
    private Hr min;
    private String timestamp;

    public Hr getAvg() {
        return avg;
    }

    public void setAvg(Hr avg) {
        this.avg = avg;
    }

    public Hr getMax() {
        return max;
    }

    public void setMax(Hr max) {
        this.max = max;
    }

    public Hr getMin() {
        return min;
    }

    public void setMin(Hr min) {
        this.min = min;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Static, so an Hr can be built without an outer instance. All three of its ints default to 0.
     */
    public static class Hr {
        private int meanHR;

        private int minHR;

        private int maxHR;

        public int getMaxHR() {
            return maxHR;
        }

        public void setMaxHR(int maxHR) {
            this.maxHR = maxHR;
        }

        public int getMeanHR() {
            return meanHR;
        }

        public void setMeanHR(int meanHR) {
            this.meanHR = meanHR;
        }

        public int getMinHR() {
            return minHR;
        }

        public void setMinHR(int minHR) {
            this.minHR = minHR;
        }

    }
}
