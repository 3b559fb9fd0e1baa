// Stand-in for the JPush SDK (not served here): a notification the user opened, its extras as a JSON string.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String notificationTitle;
    public String notificationExtras;
}
