// Stand-in for the Aliyun one-click login SDK (not served here): the phone of this device is the System property
// "stub.onekey.phone"; unset -> environment unavailable (code 600011), set -> env ok (600024) and token "onekey:<phone>"
// (600000). Answers are posted to the main thread; no authorisation page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    private static final PhoneNumberAuthHelper INSTANCE = new PhoneNumberAuthHelper();
    private TokenResultListener listener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private Object activityResultListener;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        INSTANCE.listener = listener;
        return INSTANCE;
    }

    public void setAuthListener(TokenResultListener l) {
        listener = l;
    }

    public void setUIClickListener(AuthUIControlClickListener l) {
        uiClickListener = l;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void setActivityResultListener(Object l) {
        activityResultListener = l;
    }

    public void checkEnvAvailable(int type) {
        String phone = phone();
        answer(phone != null, phone != null ? "600024" : "600011", null);
    }

    /**
     * The timeout is ignored and no authorisation page opens; the real SDK shows its page and
     * answers only after the user taps login.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        String phone = phone();
        answer(phone != null, phone != null ? "600000" : "600011", phone != null ? "onekey:" + phone : null);
    }

    public void hideLoginLoading() {
    }

    /**
     * Empty here, as no page exists; the real SDK closes its authorisation page.
     */
    public void quitLoginPage() {
    }

    private static String phone() {
        String p = System.getProperty("stub.onekey.phone");
        return p == null || p.isEmpty() ? null : p;
    }

    private void answer(boolean ok, String code, String token) {
        final TokenResultListener l = listener;
        if (l == null) return;
        final String json = new Gson().toJson(new TokenRet(code, token));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) l.onTokenSuccess(json);
            else l.onTokenFailed(json);
        });
    }
}
