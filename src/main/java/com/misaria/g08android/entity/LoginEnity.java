/*
 * Login fields: account, phone, password, authcode and role, all public strings.
 */
package com.misaria.g08android.entity;

public class LoginEnity {
    public String account;
    public String phone;
    public String password;
    public String authcode;
    public String role;
}
