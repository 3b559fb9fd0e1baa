/*
 * Holds one manual entry in private fields with getter and setter pairs: six vital-sign strings, a
 * nested blood-sugar reading, the entry time and the user's id. Any field that is not set stays
 * null.
 */
package com.misaria.g08android.entity;

/** Body of jiankang/v1/data/manual/batch/: manually entered readings of one user at one time. */
public class JianKangInputEntity {
    /**
     * Readings are strings, so systolic "120" and diastolic "80" stay as entered text; no range or
     * number check happens here.
     */
    private String systolic;
    private String diastolic;
    private String heart_rate;
    private String spo2;
    private String temperature;
    private String respiration;
    /**
     * Blood sugar is the only reading held as an object, since it pairs the value with when it was
     * taken; its public fields are set directly, not through setters.
     */
    private Blood bloodSugar;
    private String time;
    /**
     * userId names whose readings these are, and time is kept as an unparsed string.
     */
    private String userId;

    public String getSystolic() {
        return systolic;
    }

    public void setSystolic(String systolic) {
        this.systolic = systolic;
    }

    public String getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(String diastolic) {
        this.diastolic = diastolic;
    }

    public String getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(String heart_rate) {
        this.heart_rate = heart_rate;
    }

    public String getSpo2() {
        return spo2;
    }

    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getRespiration() {
        return respiration;
    }

    public void setRespiration(String respiration) {
        this.respiration = respiration;
    }

    public Blood getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(Blood bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** A blood sugar reading: text is when it was taken (空腹, 饭后1小时, 饭后2小时). */
    public static class Blood {
        public String text;
        public String value;
    }
}
