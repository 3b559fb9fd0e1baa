/*
 * Builds web page URLs by putting the test host in front of a relative path in debug builds and
 * the release host in all other builds.
 */
package com.misaria.g08android.commonkey;

import com.blankj.utilcode.util.AppUtils;

public class WebKey {
    /**
     * 测试H5接口
     */
    public static final String local = "https://h5-test.example/";

    /**
     * 正式H5接口
     */
    public static final String release = "https://h5.example/";

    /**
     * The path is appended as given. Both hosts end in "/", so a path that starts with a slash
     * gives a double slash.
     */
    public static String getWebUrl(String url) {
        return AppUtils.isAppDebug() ? local + url : release+url;
    }
}
