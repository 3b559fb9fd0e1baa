package com.misaria.g08android.entity;

import java.util.List;

/** The families the user created and joined (family/v1/family/group/). */
public class FamilyRoomEntity {
    public List<Family> creates;
    public List<Family> joins;

    /** members and devices are counts. */
    public static class Family {
        public String id;
        public String name;
        public int members;
        public int devices;
    }
}
