// Stand-in for the Aliyun UT analytics SDK (not served here): counts activity starts it is told of; reports nothing.
package com.ut.mini.core.appstatus;

import android.app.Activity;

public class UTMCAppStatusMonitor {
    private static final UTMCAppStatusMonitor INSTANCE = new UTMCAppStatusMonitor();
    public volatile int startedCount;

    public static UTMCAppStatusMonitor getInstance() {
        return INSTANCE;
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }
}
