package com.misaria.g08android.web

/** ShareDialog's action for WebViewActivity: the chosen target (1-4) goes to shareBnt on the UI thread. */
class ShareDialogAction(private val activity: WebViewActivity) : (Int) -> Unit {
    override fun invoke(type: Int) {
        activity.runOnUiThread { activity.shareBnt(type) }
    }
}
