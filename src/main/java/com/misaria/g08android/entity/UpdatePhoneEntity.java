/*
 * Plain holder of a phone number and its authcode string.
 */
package com.misaria.g08android.entity;

public class UpdatePhoneEntity {
    public String phone;
    public String authcode;
}
