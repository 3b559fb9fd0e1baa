package com.misaria.g08android.entity;

/** A user with weekly reports and the count of unread ones; a null id stands for all users. */
public class WeeklyTypeEntity {
    private String id;
    private String name;
    private int unread;

    public WeeklyTypeEntity(String id, String name, int unread) {
        this.id = id;
        this.name = name;
        this.unread = unread;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnread() {
        return unread;
    }
}
