/*
 * Holds a device name in a single public field.
 */
package com.misaria.g08android.entity;

public class DeviceName {
    public String name;
}
