/*
 * Holds a family's name with two lists of nested rows: members with a name, an avatar URL and a
 * role, and devices with a name, a thumbnail URL and a serial number.
 */
package com.misaria.g08android.entity;

import java.util.List;

/** The family a device belongs to (family/v1/device/serial/{sn}). */
public class DeviceInFamilyEntity {
    public String name;
    public List<Members> members;
    public List<Devices> devices;

    public static class Members {
        public String name;
        public String avatarUrl;
        public String role;
    }

    public static class Devices {
        public String name;
        public String thumbnailUrl;
        public String serialNumber;
    }
}
