/*
 * Serializable holder for one bind request: the device serial number, the family id, the Wi-Fi
 * SSID, password and BSSID, and a source tag. Being Serializable lets it travel in an Intent or
 * Bundle. The setters store values without checks, so any field may be null.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;

public class DeviceBindEntity implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable after compatible field
     * changes. Changing it makes older serialized data fail to load.
     */
    private static final long serialVersionUID = -6930682686351312531L;

    //设备编码
    private String serial_number;

    //家庭id
    private String familyId;

    /**
     * wifi名称
     */
    private String apSsid;

    /**
     * wifi密码
     */
    private String apPassword;

    /**
     * wifi id
     */
    private String apBssid;

    /**
     * Free-form string with no check. DeviceKey holds source strings used by device screens.
     */
    private String source;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public String getApBssid() {
        return apBssid;
    }

    public void setApBssid(String apBssid) {
        this.apBssid = apBssid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "DeviceBindEntity{" +
                "serial_number='" + serial_number + '\'' +
                ", familyId='" + familyId + '\'' +
                ", apSsid='" + apSsid + '\'' +
                ", apPassword='" + apPassword + '\'' +
                ", apBssid='" + apBssid + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
