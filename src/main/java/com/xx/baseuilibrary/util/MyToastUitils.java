/*
 * Posts every toast to the main looper so callers on any thread can show one. Each public method
 * picks a duration and gravity and passes them to toast. The type and permissions arguments do not
 * change what is shown.
 */
package com.xx.baseuilibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Toasts from any thread; a null context means the application's. type is the ToastTypeKey of the caller (shown as
 * plain text here).
 */
public class MyToastUitils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg, int type) {
        toast(context, msg, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showLong(Context context, String msg, int type) {
        toast(context, msg, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void topToast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT, Gravity.TOP);
    }

    public static void permissionsToast(Context context, String msg, String... permissions) {
        toast(context, msg, Toast.LENGTH_LONG, Gravity.TOP);
    }

    private static void toast(Context context, final String msg, final int duration, final int gravity) {
        // A null or empty message shows nothing.
        if (msg == null || msg.isEmpty()) return;
        // Uses Utils.getApp() when context is null, otherwise the caller's application context;
        // the posted runnable keeps only that.
        final Context ctx = context == null ? Utils.getApp() : context.getApplicationContext();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, msg, duration);
                // NO_GRAVITY keeps the toast's default position; TOP is applied with zero offsets.
                if (gravity != Gravity.NO_GRAVITY) toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
