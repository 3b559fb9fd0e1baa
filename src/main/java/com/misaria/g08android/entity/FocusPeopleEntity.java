package com.misaria.g08android.entity;

/** A followed user; isNoFocus marks a row unfollowed in this list, isBoth a mutual follow. */
public class FocusPeopleEntity {
    public String id;
    public String name;
    public String avatarUrl;
    public boolean isNoFocus;
    public boolean isBoth;
}
