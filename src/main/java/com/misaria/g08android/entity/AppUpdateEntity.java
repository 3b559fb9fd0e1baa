/*
 * Holds an app update's version code, remark text and download URL as public fields.
 */
package com.misaria.g08android.entity;

public class AppUpdateEntity {
    public int version_code;
    public String remark;
    public String download_url;
}
