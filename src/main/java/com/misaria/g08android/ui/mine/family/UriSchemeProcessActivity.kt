/*
 * Catches a URI scheme launch, shows the splash layout and restarts the app's launcher intent with
 * this intent's flags. On resume it finishes itself, first calling LinkedME setImmediate(true) if
 * a user is logged in.
 */
package com.misaria.g08android.ui.mine.family

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.misaria.g08android.R
import com.en.libcommon.sp.SpConstant
import com.microquation.linkedme.android.LinkedME

class UriSchemeProcessActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val launch = packageManager.getLaunchIntentForPackage(packageName)!!
        launch.flags= intent.flags
        startActivity(launch)

    }

    override fun onResume() {
        super.onResume()
        if (SpConstant.isLogin()) {
            LinkedME.getInstance().setImmediate(true);
        }
        finish()


    }

    override fun onNewIntent(intent: Intent) {
        // Without this, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent)
    }

}
