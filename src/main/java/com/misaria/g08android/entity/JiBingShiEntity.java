package com.misaria.g08android.entity;

/** A disease of the archive's list; isHas = the user has it. */
public class JiBingShiEntity {
    public String value;
    public boolean isHas;
}
