package com.misaria.g08android.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

/** Keeps a web page's input above the soft keyboard: the content view shrinks to the visible area while it shows. */
object WebViewKeyBoardUtils {
    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
        var previous = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            content.getWindowVisibleDisplayFrame(r)
            val visible = r.bottom - r.top
            if (visible != previous) {
                val full = content.rootView.height
                content.layoutParams.height = if (full - visible > full / 4) visible else ViewGroup.LayoutParams.MATCH_PARENT
                content.requestLayout()
                previous = visible
            }
        }
    }
}
