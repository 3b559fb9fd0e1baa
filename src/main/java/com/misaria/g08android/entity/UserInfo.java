package com.misaria.g08android.entity;

import java.io.Serializable;

/** The user's profile (passport/v1/user/info); PATCH sends only the fields set (nulls are left out). */
public class UserInfo implements Serializable {
    public String userId;
    public String name;
    public String avatarUrl;
    public String phone;
    public Boolean isHasPassword;
}
