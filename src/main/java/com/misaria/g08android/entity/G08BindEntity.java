package com.misaria.g08android.entity;

/** Body of g08/v1/bind/app/: the device, its family and the Wi-Fi it was given. */
public class G08BindEntity {
    public String serialNumber;
    public String familyId;
    public String ssid;
    public String bssid;
    public String phoneAddress;
    public String type;
}
