/*
 * Runs a 60-second countdown on a verification-code button, showing the remaining seconds and
 * restoring the label and clickability when it ends. The view is held weakly so a running timer
 * does not keep a destroyed screen's view alive; each callback skips the update once the view is
 * gone. Call cancle when the screen goes away.
 */
package com.misaria.g08android.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TimeDown {

    private CountDownTimer timer;
    WeakReference<TextView> tvCodeRef;

    public TimeDown(TextView tvCode) {

        tvCodeRef = new WeakReference<TextView>(tvCode);
    }

    public void RunTimer() {


        // 59999 ms instead of 60000 makes the first tick show 59s, since the remaining
        // milliseconds are divided by 1000 with integer division.
        timer = new CountDownTimer(59999, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (tvCodeRef.get() != null) {
                    tvCodeRef.get().setClickable(false);
                    tvCodeRef.get().setEnabled(false);

                    tvCodeRef.get().setText(millisUntilFinished / 1000 + "s");
                }

            }

            @Override
            public void onFinish() {


                if (tvCodeRef.get() != null) {
                    tvCodeRef.get().setText("获取验证码");
                    tvCodeRef.get().setClickable(true);
                    tvCodeRef.get().setEnabled(true);
                }

                cancel();


            }
        }.start();
    }

    public void cancle() {

        if (timer != null) {

            timer.cancel();
            timer = null;
        }
    }
}
