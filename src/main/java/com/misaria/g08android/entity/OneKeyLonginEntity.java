package com.misaria.g08android.entity;

/** The JSON the one-key login page reports on a tap of its login button. */
public class OneKeyLonginEntity {
    public boolean isChecked;
}
