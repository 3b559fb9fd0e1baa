package com.misaria.g08android.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.misaria.g08android.commonkey.PostEventBus;
import com.misaria.g08android.commonkey.WebKey;
import com.misaria.g08android.entity.JPushMessageEntitty;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.mine.WeeklyActivity;
import com.misaria.g08android.ui.mine.msg.MessageTypeListActivity;
import com.misaria.g08android.web.WebViewActivity;
import com.eightbitlab.rxbus.Bus;
import com.en.libcommon.sp.SpConstant;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // Error code 0 marks a successful alias operation; any other value is logged as failure.
        if (jPushMessage.getErrorCode() == 0) {
            LogUtils.d("----jpush----别名设置成功");
        } else {
            LogUtils.d("----jpush----别名设置失败");
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        JPushMessageEntitty messageEntitty = GsonUtils.fromJson(customMessage.extra, JPushMessageEntitty.class);
        // Code 803001 only raises the weekly flag; every other code raises the message flag and is
        // forwarded on the "Ff" event.
        if (messageEntitty.getCode() == 803001) {
            //周报
            SpConstant.INSTANCE.setUnRedWeekly(true);
        } else {
            //其他消息
            SpConstant.INSTANCE.setUnRedMessage(true);
            Bus.INSTANCE.send(new PostEventBus("Ff", messageEntitty.getCode()));
        }
        // Sent for every custom message, after the matching flag has been stored.
        Bus.INSTANCE.send(new PostEventBus("Tt"));
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        String notificationExtras = notificationMessage.notificationExtras;
        JPushMessageEntitty messageEntitty = GsonUtils.fromJson(notificationExtras, JPushMessageEntitty.class);
        String url = messageEntitty.getUrl();
        // Weekly-report links are matched before report links; any other URL falls through to the
        // message list.
        if (url.contains("eaphonejiankang://jiankang/weekly-report")) {
            //周报
            startActivity(context, WeeklyActivity.class);
        } else if(url.contains("eaphonejiankang://jiankang/report?batchid")){
            //h5
            int i = url.indexOf("=");
            if(i != -1){
                String url2 = url.substring(i + 1);
                String webUrl = WebKey.getWebUrl("heart/report/" + url2);
                toWebActivity(context, notificationMessage.notificationTitle, webUrl);
            }
        } else {
            startActivity(context, MessageTypeListActivity.class);
        }
    }

    private void startActivity(Context context, Class myClass) {
        // With exactly one activity in the list, MainActivity is started beneath the target so
        // Back lands on it; otherwise only the target is started on top of the current stack.
        if (ActivityUtils.getActivityList().size() == 1) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent intent1 = new Intent(context, myClass);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtils.startActivities(new Intent[]{intent, intent1});
        } else {
            ActivityUtils.startActivity(new Intent(context, myClass));
        }
    }

    private void toWebActivity(Context context, String title, String url) {
        // Same stack rule as startActivity: a single tracked activity gets MainActivity placed
        // under WebViewActivity, which carries the title and page URL.
        if (ActivityUtils.getActivityList().size() == 1) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent intent1 = new Intent(context, WebViewActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("title", title);
            intent1.putExtra("content", url);
            ActivityUtils.startActivities(new Intent[]{intent, intent1});
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", url);
            ActivityUtils.startActivity(intent);
        }
    }
}
