/*
 * Describes one ping run. The target ip, packet count and wait time are fixed at construction,
 * along with a StringBuffer for output; pingTime and result are filled in later through setters.
 */
package com.misaria.g08android.entity;

public class PingNetEntity {
    private final String ip;
    private final int pingCount;
    private final int pingWtime;
    /**
     * Holds the caller's own buffer, not a copy, so text appended to it is seen by whoever passed
     * it in; StringBuffer's methods are synchronized.
     */
    private final StringBuffer resultBuffer;
    private String pingTime;
    private boolean result;

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
