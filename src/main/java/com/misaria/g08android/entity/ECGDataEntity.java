/*
 * Serializable summary of one ECG measurement batch: batch id, two durations, heart-rate figures,
 * beat count, a report flag with its tip, source text, a timestamp string, and the current and
 * previous image URLs. Getters and setters pass values through without checks. Unset ints read 0
 * and unset Strings read null, so 0 cannot be told apart from a real zero. A fixed
 * serialVersionUID keeps serialized copies compatible across field changes that Java serialization
 * allows.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;

public class ECGDataEntity implements Serializable {
    private static final long serialVersionUID = -418108649152964963L;
    private String batchId; // 测量批次
    /**
     * Nothing here links duration and durationOfValid, so the valid part is not kept within the
     * whole.
     */
    private int duration;// 时段
    private int durationOfValid;
    /**
     * meanHR, maxHR and minHR are set one by one, and nothing enforces minHR ≤ meanHR ≤ maxHR.
     */
    private int meanHR; // 平均
    private int maxHR; // 最大
    private int minHR;  // 最小
    private int numBeats; // 心跳总数
    /**
     * false by default. Per its comment it tells an event from a report.
     */
    private boolean report; // 胸贴信息：事件/报告
    private String reportTip;// 胸贴 Tip
    private String sourceText;// 信息来源
    /**
     * Held as text, so sorting by this field compares strings. For example, "9" sorts after "10"
     * unless the strings have equal length.
     */
    private String timestamp; // 当前时间戳
    private String imageUrl;  // 心电图片地址
    /**
     * May be null alongside or instead of imageUrl.
     */
    private String oldImageUrl;  // 旧的心电图片地址

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMeanHR() {
        return meanHR;
    }

    public void setMeanHR(int meanHR) {
        this.meanHR = meanHR;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    public int getMinHR() {
        return minHR;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    public int getNumBeats() {
        return numBeats;
    }

    public void setNumBeats(int numBeats) {
        this.numBeats = numBeats;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public String getReportTip() {
        return reportTip;
    }

    public void setReportTip(String reportTip) {
        this.reportTip = reportTip;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOldImageUrl() {
        return oldImageUrl;
    }

    public void setOldImageUrl(String oldImageUrl) {
        this.oldImageUrl = oldImageUrl;
    }

    public int getDurationOfValid() {
        return durationOfValid;
    }

    public void setDurationOfValid(int durationOfValid) {
        this.durationOfValid = durationOfValid;
    }
}
