/*
 * Plain data holder of name, phone, password, authcode and role strings.
 */
package com.misaria.g08android.entity;

public class RegistEnity {
    public String name;
    public String phone;
    public String password;
    public String authcode;
    public String role;
}
