/*
 * Handles page messages on the UI thread. A "token" message is answered by posting the stored
 * login token back into the page. A "share" message shows the share button and records which
 * report is shared; other types do nothing here.
 */
package com.misaria.g08android.web

import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.en.libcommon.sp.SpConstant
import com.misaria.g08android.utils.MANServiceUtils
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_webview.*
import rx.functions.Action1

/** WebViewActivity's handler of page messages: answers "token" requests, turns on sharing for "share". */
class WebEntityAction(private val activity: WebViewActivity) : Action1<WebEntity> {
    override fun call(it: WebEntity) {
        activity.runOnUiThread {
            when (it.type) {
                "token" -> {
                    val origin = if (AppUtils.isAppDebug()) "https://webview-test.example/" else "https://webview.example/"
                    val postToken = PostTokenEntity()
                    postToken.type = "token"
                    postToken.payload = SpConstant.getToken()
                    postToken.eventId = it.eventId
                    // The target is the first WebView among ll_root's children; with none, no
                    // answer is sent.
                    val webview = (0 until activity.ll_root.childCount).map { i -> activity.ll_root.getChildAt(i) }
                        .firstOrNull { v -> v is WebView } as WebView?
                    val javascript = "javascript:postMessage(" + GsonUtils.toJson(postToken) + ",\"" + origin + "\")"
                    webview?.post { webview.loadUrl(javascript) }
                }
                "share" -> {
                    activity.tv_right.visibility = View.VISIBLE
                    activity.batchId = it.payload.batchId
                    // Any page other than "report" counts as the heart report and also logs an
                    // analytics click.
                    activity.reportType = if (it.payload.page == "report") "report" else "heart_report"
                    if (it.payload.page != "report") {
                        MANServiceUtils.send("1_xd_report_click", 0L, "WebView", null)
                    }
                }
            }
        }
    }
}
