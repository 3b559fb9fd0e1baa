/*
 * A phone number and its verification code, as public string fields.
 */
package com.misaria.g08android.entity;

public class FamilyRegistEnity {
    public String phone;
    public String verifyCode;
}
