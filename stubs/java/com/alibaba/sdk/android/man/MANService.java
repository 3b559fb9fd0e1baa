// Stand-in for the Aliyun MAN analytics SDK (not served here): holds the analytics object; sends nothing.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
