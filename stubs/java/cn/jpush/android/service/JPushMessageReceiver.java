// Stand-in for the JPush SDK (not served here): routes a delivered message to its callback. Nothing delivers by itself:
// a run sends an Intent with extra EXTRA_MESSAGE = a CustomMessage (onMessage), NotificationMessage (onNotifyMessageOpened)
// or JPushMessage (onAliasOperatorResult).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object m = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (m instanceof CustomMessage) onMessage(context, (CustomMessage) m);
        else if (m instanceof NotificationMessage) onNotifyMessageOpened(context, (NotificationMessage) m);
        else if (m instanceof JPushMessage) onAliasOperatorResult(context, (JPushMessage) m);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }
}
