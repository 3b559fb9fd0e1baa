package com.misaria.g08android.entity;

/** One weekly ECG report; pdf is its file URL, times are ISO date-times. */
public class WeeklyListEntity {
    public String id;
    public String serialNumber;
    public String pdf;
    public String createTime;
    public String beginTime;
    public String endTime;
    public int week;
    public int uses;
    public int daysOfValid;
    public int daysOfAbnormal;
    public int timesOfValid;
    public int timesOfAbnormal;
    public boolean isReadStatus;
    public FollowUser followUser;

    public static class FollowUser {
        public String name;
        public String avatarUrl;
    }
}
