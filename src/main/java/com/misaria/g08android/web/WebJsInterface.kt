/*
 * Bridges JSON messages from page scripts to analytics and bus events. postMessage parses the
 * string once to read its type. "identify" messages are parsed again to log a yes or no feedback
 * click and post a fixed event. Any other type is parsed as WebEntity and sent on the bus
 * unchanged.
 */
package com.misaria.g08android.web

import android.content.Context
import android.webkit.JavascriptInterface
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.utils.MANServiceUtils
import com.eightbitlab.rxbus.Bus
import com.google.gson.Gson

class WebJsInterface(val context: Context) {

    @JavascriptInterface
    fun postMessage(str: String) {
        val bean = Gson().fromJson(str, WebComEntity::class.java)
        if (bean.type == "identify") {//类型不同画面也不一样
            val idifenyBean = Gson().fromJson(str, WebIdentifyEntity::class.java)
            // Any payload other than "yes", including null, is logged as a no click.
            if (idifenyBean.payload == "yes") {
                MANServiceUtils.send("1_feedback_yes_click", 0L, "WebView", null)
            } else {
                MANServiceUtils.send("1_feedback_no_click", 0L, "WebView", null)
            }
            Bus.send(PostEventBus("Oo"))
        } else {
            val webBean = Gson().fromJson(str, WebEntity::class.java)
            Bus.send(webBean)
        }
    }

    /** The injected image-tap script calls window.APP.openImage: the screens register this bridge as "APP" too. */
    @JavascriptInterface
    fun openImage(src: String, images: Array<String>?) {
        WebViewActivity.start(context, "", src)
    }
}
