package com.misaria.g08android.utils

import android.util.Log

/** Custom analytics events (埋点); the MAN stand-in has no custom-event member, so events are logged. */
object MANServiceUtils {
    fun send(eventLabel: String, duration: Long, page: String?, properties: Map<String, String>?) {
        Log.d("MANService", "event=$eventLabel duration=$duration page=$page properties=$properties")
    }
}
