package com.misaria.g08android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    enum class ChangeTimeType { ADD, REDUCE }

    enum class DateType(val field: Int) { WEEK(Calendar.WEEK_OF_YEAR), MONTH(Calendar.MONTH), YEAR(Calendar.YEAR) }

    /** TimePickerView wheels: hour and minute only. */
    val hourMinuteWheels = booleanArrayOf(false, false, false, true, true, false)

    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.CHINA)

    private fun calendar(date: String?, pattern: String = "yyyy-MM-dd"): Calendar =
        Calendar.getInstance().apply { time = format(pattern).parse(date) }

    /** One week/month/year after or before [time]. */
    fun changeToTime(time: String?, fromPattern: String, toPattern: String, type: ChangeTimeType, dateType: DateType): String {
        val c = calendar(time, fromPattern)
        c.add(dateType.field, if (type == ChangeTimeType.ADD) 1 else -1)
        return format(toPattern).format(c.time)
    }

    /** Weekday of a "yyyy-MM-dd" date, e.g. "周五". */
    fun parseWeekDate(date: String?): String = WEEK_DAYS[calendar(date).get(Calendar.DAY_OF_WEEK) - 1]

    /** Re-formats [time]; "" when it is missing or does not match [fromPattern]. */
    fun timeTypeChange(time: String?, fromPattern: String, toPattern: String): String =
        runCatching { format(toPattern).format(format(fromPattern).parse(time)) }.getOrDefault("")

    fun getMonthDays(date: String?): Int = calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH)

    fun getCurrentTime(pattern: String): String = format(pattern).format(Date())

    /** A Calendar field (Calendar.YEAR, MONTH (0-based), DAY_OF_MONTH...) of a "yyyy-MM-dd" date. */
    fun getData(date: String?, field: Int): Int = calendar(date).get(field)

    /** Seconds as "mm:ss", or "H:mm:ss" from one hour on. */
    fun formatSeconds(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" in this year, else "yyyy-MM-dd HH:mm"; the input when unparseable. */
    fun formatDisplayTime1(time: String?, pattern: String): String {
        val date = runCatching { format(pattern).parse(time) }.getOrNull() ?: return time ?: ""
        val c = Calendar.getInstance().apply { this.time = date }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        fun sameDay(o: Calendar) = o.get(Calendar.YEAR) == c.get(Calendar.YEAR) && o.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)
        return when {
            sameDay(today) -> "今天 " + format("HH:mm").format(date)
            sameDay(yesterday) -> "昨天 " + format("HH:mm").format(date)
            c.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> format("MM-dd HH:mm").format(date)
            else -> format("yyyy-MM-dd HH:mm").format(date)
        }
    }

    /** Like [formatDisplayTime1], with "刚刚" under a minute and "N分钟前" under an hour ago. */
    fun formatDisplayTime(time: String?, pattern: String): String {
        val date = runCatching { format(pattern).parse(time) }.getOrNull() ?: return time ?: ""
        val minutes = (System.currentTimeMillis() - date.time) / 60000
        return when {
            minutes == 0L -> "刚刚"
            minutes in 1..59 -> "${minutes}分钟前"
            else -> formatDisplayTime1(time, pattern)
        }
    }

    /** Whether "HH:mm" [time] lies within [startTime]..[endTime], ends included. */
    fun isEffectiveDate(time: String?, startTime: String?, endTime: String?): Boolean {
        val f = format("HH:mm")
        val t = f.parse(time)
        return !t.before(f.parse(startTime)) && !t.after(f.parse(endTime))
    }
}
