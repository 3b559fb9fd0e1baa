package com.misaria.g08android.entity;

import java.util.List;

/** A family the user created, with its members and devices; isCheck is the list's selection. */
public class DeviceChooseFamilyEntity {
    public String id;
    public String name;
    public List<Members> members;
    public List<Devices> devices;
    public boolean isCheck;

    public static class Members {
        public String id;
        public String name;
        public String avatarUrl;
        public String role;
    }

    public static class Devices {
        public String name;
        public String serialNumber;
    }
}
