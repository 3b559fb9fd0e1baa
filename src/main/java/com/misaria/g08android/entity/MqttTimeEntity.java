package com.misaria.g08android.entity;

/** One heating time span, "HH:mm" to "HH:mm". */
public class MqttTimeEntity {
    public String startTime;
    public String stopTime;
}
