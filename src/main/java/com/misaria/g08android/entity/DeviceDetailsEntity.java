/*
 * Groups one device's details into four nested parts: its identity, its product, its current
 * status with firmware, hardware and network details, and the user's standing toward it.
 */
package com.misaria.g08android.entity;

public class DeviceDetailsEntity {
    public Device device;
    public Product product;
    public Status status;
    public User user;

    public static class Device {
        public String id;
        public String name;
        public String serial_number;
    }

    public static class Product {
        public String id;
        public String name;
        public String image_url;
    }

    public static class Status {
        public String status;
        public String signal;
        public String firmware;
        public String hardware;
        public String ssid;
        public String ip;
        public String mac;
    }

    public static class User {
        /**
         * A primitive boolean, so when it is not set it reads as false, not as missing.
         */
        public boolean is_admin;
    }
}
