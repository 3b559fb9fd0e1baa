/*
 * Holds a family's name, its members and its devices.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;
import java.util.List;

public class FamilyDetailsEntity {
    public String name;
    public List<Members> members;
    public List<Devices> devices;

    /**
     * Only Members is Serializable, so only a member object can go through Java serialization on
     * its own.
     */
    public static class Members implements Serializable {
        public String id;
        public String name;
        public String avatarUrl;
        public String role;
        public String remark;
        public String phone;
        /**
         * A boxed Boolean, so it stays null when not set rather than reading as false.
         */
        public Boolean isFollow;
    }

    public static class Devices {
        public String name;
        public String thumbnailUrl;
    }
}
