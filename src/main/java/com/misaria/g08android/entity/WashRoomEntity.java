package com.misaria.g08android.entity;

/** One washroom record; image_path is filled in locally with the resolved avatar URL. */
public class WashRoomEntity {
    public String rawDataId;
    public String beginTime;
    public String duration;
    public User actualUser;
    public User decidedUser;
    public String image_path;

    public static class User {
        public String id;
    }
}
