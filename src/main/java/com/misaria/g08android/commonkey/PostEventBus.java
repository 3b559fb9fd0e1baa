/*
 * Event object for the bus: a String tag from EventBusCode plus an optional int code from
 * MessageCode.
 */
package com.misaria.g08android.commonkey;

public class PostEventBus {
    /**
     * eventbus的code
     */
    private String busCode;

    /**
     * 编码  看此文件夹的MessageCode
     */
    private int messge_code;

    /**
     * With this constructor messge_code stays 0, and no MessageCode value is 0.
     */
    public PostEventBus(String busCode) {
        this.busCode = busCode;
    }

    public PostEventBus(String busCode, int messge_code) {
        this.busCode = busCode;
        this.messge_code = messge_code;
    }

    public String getBusCode() {
        return busCode;
    }

    public void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public int getMessge_code() {
        return messge_code;
    }

    public void setMessge_code(int messge_code) {
        this.messge_code = messge_code;
    }
}
