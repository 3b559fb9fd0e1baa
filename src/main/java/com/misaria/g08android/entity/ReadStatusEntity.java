/*
 * Wraps one readStatus string given to the constructor; the field stays public and writable.
 */
package com.misaria.g08android.entity;

public class ReadStatusEntity {
    public String readStatus;

    public ReadStatusEntity(String readStatus) {
        this.readStatus = readStatus;
    }
}
