// Stand-in for the Aliyun MAN analytics SDK (not served here): keeps the current account and last registered user; reports nothing.
package com.alibaba.sdk.android.man;

public class MANAnalytics {
    public volatile String userNick, userId, registeredUserId;

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public void userRegister(String userId) {
        registeredUserId = userId;
    }
}
