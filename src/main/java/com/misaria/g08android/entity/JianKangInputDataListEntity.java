package com.misaria.g08android.entity;

/** The last manually entered reading of one sensor type. */
public class JianKangInputDataListEntity {
    public String sensorType;
    public String title;
    public String text;
    public String unit;
    public String timestamp;
    public Status status;

    public static class Status {
        public String value;
    }
}
