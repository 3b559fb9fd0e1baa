/*
 * Static helpers with no shared state, covering configuration and device checks, the soft
 * keyboard, activity liveness and redirect lookup. Only getRedirectUrl works off the calling
 * thread.
 */
package com.xx.baseuilibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyUtils {

    /** True when the system is in dark (night) mode. */
    public static boolean getDarkModeStatus(Context context) {
        // The mask picks the night bits out of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not dark.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** True on Huawei's EMUI. */
    public static boolean isEMUI() {
        // Only the maker string is compared, case-insensitively, against two names; nothing about
        // the system build itself is read.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing the view's window token closes the keyboard for that window; a null manager is
        // skipped.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isDestroy(Activity activity) {
        // Null, finishing and destroyed all count as destroyed, so callers can test this before
        // touching the activity's UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Follows the redirect of url off the main thread and hands the final address to the listener on the main thread.
     */
    public static void getRedirectUrl(final String url, final OnRedirectUrlListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = url;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are not followed, so the first response's Location header is read;
                    // getHeaderField makes the request itself.
                    conn.setInstanceFollowRedirects(false);
                    String location = conn.getHeaderField("Location");
                    // With no Location header, or after any exception, the listener gets the
                    // original url. For example, a 200 reply yields url unchanged.
                    if (location != null) result = location;
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String redirect = result;
                // The listener runs once per call, on the main thread, whatever the outcome.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceed(redirect);
                    }
                });
            }
        }).start();
    }
}
