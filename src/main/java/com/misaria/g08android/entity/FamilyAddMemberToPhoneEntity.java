/*
 * A user's id, name and avatar URL as public string fields.
 */
package com.misaria.g08android.entity;

public class FamilyAddMemberToPhoneEntity {
    public String id;
    public String name;
    public String avatarUrl;
}
