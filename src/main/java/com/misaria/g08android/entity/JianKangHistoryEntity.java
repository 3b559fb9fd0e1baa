package com.misaria.g08android.entity;

/** One past reading of a sensor type (or an ECG batch, by batchId). */
public class JianKangHistoryEntity {
    public String sensorType;
    public String timestamp;
    public String text;
    public String value;
    public Status status;
    public String batchId;

    public static class Status {
        public String value;
    }
}
