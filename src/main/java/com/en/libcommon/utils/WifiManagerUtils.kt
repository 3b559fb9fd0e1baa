/*
 * Reads the current Wi-Fi connection's IPv4 address from WifiManager and formats it as dotted
 * decimal.
 */
package com.en.libcommon.utils

import android.content.Context
import android.net.wifi.WifiManager

object WifiManagerUtils {
    /**
     * The phone's IPv4 address on the Wi-Fi network, e.g. "192.168.1.5".
     */
    @Suppress("DEPRECATION")
    fun getIPAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifi.connectionInfo.ipAddress
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
