// Stand-in for the JPush SDK (not served here): keeps the alias; shows and clears no notifications of its own.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static volatile String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void clearLocalNotifications(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }
}
