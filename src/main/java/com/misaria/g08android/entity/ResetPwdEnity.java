/*
 * Plain data holder of phone, new password, authcode and role strings.
 */
package com.misaria.g08android.entity;

public class ResetPwdEnity {
    public String phone;
    public String newPassword;
    public String authcode;
    public String role;
}
