package com.misaria.g08android.web

import android.view.View
import kotlinx.android.synthetic.main.activity_webview.*

/** On each visited page: the back arrow is hidden on the ECG history page (the web root), shown elsewhere. */
class UpdateVisitedHistoryRunnable(private val activity: WebViewActivity, private val url: String?) : Runnable {
    override fun run() {
        activity.iv_back.visibility = if (url?.contains("arrhythmia/history") == true) View.GONE else View.VISIBLE
    }
}
