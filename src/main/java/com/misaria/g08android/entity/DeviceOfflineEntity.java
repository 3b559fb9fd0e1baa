/*
 * Pairs a time string with an isOpen flag; when unset, they are null and false.
 */
package com.misaria.g08android.entity;

public class DeviceOfflineEntity {
    public String time;
    public boolean isOpen;
}
