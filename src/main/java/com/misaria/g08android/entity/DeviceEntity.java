/*
 * Serializable so a whole device can be passed on through Java serialization; each nested class is
 * Serializable too, since serialization fails with NotSerializableException on any
 * non-serializable field value.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;

/** One device of the user's device list (family/v1/device/). */
public class DeviceEntity implements Serializable {
    public String name;
    public String serialNumber;
    public String thumbnailUrl;
    public String role;
    public Family family;
    public Product product;
    public Status status;

    public static class Family implements Serializable {
        public String name;
    }

    public static class Product implements Serializable {
        public String id;
    }

    public static class Status implements Serializable {
        public String status;
        public String signalStrength;
    }
}
