/*
 * Int flags for how a device check report result is shown: OK, NO or not shown.
 */
package com.misaria.g08android.commonkey;

public class ToastTypeKey {

    /**
     * 设备检测报告显示OK
     */
    public static final int OK = 0;
    /**
     * 设备检测报告显示NO
     */
    public static final int NO = 1;
    /**
     * 设备检测报告 不显示
     */
    public static final int none = 2;
}
