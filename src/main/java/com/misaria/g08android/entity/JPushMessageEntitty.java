/*
 * Exposes code and url through getters only, so nothing but reflection sets them.
 */
package com.misaria.g08android.entity;

public class JPushMessageEntitty {
    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
