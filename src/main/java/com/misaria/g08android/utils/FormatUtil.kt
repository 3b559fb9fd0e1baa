package com.misaria.g08android.utils

import java.util.Locale

object FormatUtil {
    /** A decimal number as text with one decimal place, e.g. "36.53" -> "36.5". */
    fun formatFloat(value: String): String = double2String(value.toDouble(), 1)

    /** [value] rounded half-up to [digits] decimal places, e.g. (2.5, 2) -> "2.50". */
    fun double2String(value: Double, digits: Int): String = String.format(Locale.US, "%.${digits}f", value)

    /** Seconds as "1小时2分3秒", "2分3秒" or "3秒". */
    fun getDate(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        return (if (h > 0) "${h}小时" else "") + (if (h > 0 || m > 0) "${m}分" else "") + "${seconds % 60}秒"
    }

    /** Two bytes, high first, as a signed 16-bit value (0xFFFF -> -1). */
    fun pinJie2ByteToInt(high: Byte, low: Byte): Int = ((high.toInt() shl 8) or (low.toInt() and 0xFF)).toShort().toInt()

    /** Upper-case hex of [data], two digits a byte. */
    fun bytes2HexString(data: ByteArray): String = data.joinToString("") { String.format("%02X", it) }
}
