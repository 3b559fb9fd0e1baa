package com.misaria.g08android.entity;

/** A message type (level 1) or a message (level 2); readStatus is "read", "unread", "accepted" or "refused". */
public class MessageFirstLevel {
    public String id;
    public String type;
    public String title;
    public String text;
    public String url;
    public String image;
    public String createTime;
    public String readStatus;
}
