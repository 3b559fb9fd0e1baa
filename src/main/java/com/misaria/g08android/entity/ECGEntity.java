package com.misaria.g08android.entity;

/** A heart-rate notification of the ECG device: {"_n":"HeartRate","_v":..} or {"_n":"all","heartRate":..}. */
public class ECGEntity {
    public String _n;
    public int _v;
    public int heartRate;
}
