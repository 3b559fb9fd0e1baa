/*
 * getInstance packs the sensor type, serial number, user id and first day into arguments, which
 * the properties read back. initData labels the screen from the settings map and loads that first
 * day. Type 17 asks through getJianKangDetaile2 and is read in getDataResult2; other types go
 * through getDataResult. Both callbacks pass through showDay, setChart and showStats. The mDay
 * that showDay sets then drives the arrows and the calendar dialog, and tapping a bar swaps the
 * header's normal range for that bar's range.
 */
package com.misaria.g08android.ui.jiankang

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangDetailsPresenter
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.widget.ChooseDayDialog
import com.misaria.g08android.widget.chart.MyBarChartData
import com.misaria.g08android.widget.chart.MyBarChartView
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日统计: one bar per hour of the chosen day (max..min of that hour), the day's lowest, highest and average,
 * paging by day and a calendar (ChooseDayDialog) marking the days with data.
 */
class JianKangDetailsDayFragment : BaseMvpFragment<JianKangContracts.JianKangDetailsModel, JianKangContracts.JianKangDetailsView, JianKangContracts.JianKangDetailsPresenter>(),
    JianKangContracts.JianKangDetailsView {
    /**
     * Arguments are read on every access; arguments!! throws if the fragment was not created with
     * a Bundle, as getInstance provides.
     */
    private val mType: String? get() = arguments!!.getString("sensor_type")
    private val mSerialNumber: String? get() = arguments!!.getString("mSerialNumber")
    private val mUserId: String? get() = arguments!!.getString("mUserId")
    private val time_type = "day"
    /**
     * The zero-padded yyyy-MM-dd form makes string order equal date order, which the right-arrow
     * check relies on.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Stays null until a result with at least one entry arrives; until then the arrows and the
     * calendar do nothing.
     */
    private var mDay: String? = null
    private var normal_str: String? = null
    private val str_name = "正常范围："
    // y max, y min, step, normal max, normal min, unit, normal range, lowest/highest/average names
    private val settings = mapOf(
        "23" to arrayOf(42, 34, 2, 0, 0, "℃", "36~37", "最低体温", "最高体温", "平均体温"),
        "44" to arrayOf(40, 24, 4, 36, 28, "℃", "28~36", "最低腿温", "最高腿温", "平均腿温"),
        "17" to arrayOf(200, 0, 50, 100, 60, "bpm", "60~100", "最慢心率", "最快心率", "平均心率"),
        "22" to arrayOf(100, 80, 5, 0, 0, "%", "95~100", "最低血氧", "最高血氧", "平均血氧"),
        "resp_rate" to arrayOf(40, 0, 8, 30, 12, "bpm", "12~30", "最慢呼吸率", "最快呼吸率", "平均呼吸率"))

    companion object {
        // mLastData is the day loaded first.
        fun getInstance(type: String, serialNumber: String?, mLastData: String, mUserId: String): JianKangDetailsDayFragment {
            return JianKangDetailsDayFragment().apply {
                arguments = Bundle().apply {
                    putString("sensor_type", type)
                    putString("mSerialNumber", serialNumber)
                    putString("mLastData", mLastData)
                    putString("mUserId", mUserId)
                }
            }
        }
    }

    override fun createPresenter(): JianKangContracts.JianKangDetailsPresenter = JianKangDetailsPresenter()

    override fun getFragmentLayoutId(): Int = R.layout.fragment_jiankang_details

    private fun text(id: Int): TextView = requireView().findViewById(id)

    private fun chart(): MyBarChartView = requireView().findViewById(R.id.bar_chart)

    override fun initView(view: View) {
        text(R.id.tv_title).text = "日统计"
    }

    override fun initData() {
        // For an unknown type the labels keep their layout text, normal_str stays null and
        // setChart draws nothing, but the statistics are still filled.
        val s = settings[mType]
        if (s != null) {
            // The normal range text is what resetHeader shows whenever no bar is selected.
            normal_str = s[6] as String
            for (id in intArrayOf(R.id.tv_unit, R.id.tv_unit1, R.id.tv_unit2, R.id.tv_unit3)) text(id).text = s[5] as String
            text(R.id.tv_name1).text = s[7] as String
            text(R.id.tv_name2).text = s[8] as String
            text(R.id.tv_name3).text = s[9] as String
        }
        load(arguments!!.getString("mLastData"))
    }

    private fun load(day: String?) {
        // Heart rate (type 17) uses a separate request with the series name hr_full.
        if (mType == "17") presenter.getJianKangDetaile2("hr_full", time_type, day, mUserId, mSerialNumber)
        else presenter.getJianKangDetaile(mType!!, time_type, day, mUserId, mSerialNumber)
    }

    private fun shift(days: Int): String {
        val c = Calendar.getInstance()
        // Callers check mDay != null first; mDay always comes from a timestamp prefix in this same
        // format.
        c.time = format.parse(mDay!!)!!
        // Calendar carries over month and year ends, so the first of a month minus one day gives
        // the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, days)
        return format.format(c.time)
    }

    override fun initEvent(view: View) {
        view.findViewById<View>(R.id.image_left).setOnClickListener { if (mDay != null) load(shift(-1)) }
        view.findViewById<View>(R.id.image_right).setOnClickListener {
            // Paging forward is allowed only while mDay is before today; the string comparison
            // works because of the fixed date format.
            if (mDay != null && mDay!! < format.format(Date())) load(shift(1))
        }
        text(R.id.tv_time).setOnClickListener {
            // The dialog hands back the picked day, which is loaded directly.
            if (mDay != null) ChooseDayDialog(requireContext(), mType!!, mDay!!, mUserId, mSerialNumber) { load(it) }.show()
        }
        // hasData is false for the placeholder bars of hours without data; tapping one restores
        // the normal-range header.
        chart().setOnRangeBarItemClickListener { _, time, from, to, hasData ->
            if (hasData) {
                text(R.id.tv_day).text = time
                text(R.id.tv_str_name).text = "范围："
                // Temperatures (23, 44) keep decimals through FormatUtil; other types are rounded,
                // so a bar from 59.6 to 101.4 shows "60~101".
                text(R.id.tv_cunt_1).text = if (mType == "23" || mType == "44") "${FormatUtil.formatFloat(from.toString())}~${FormatUtil.formatFloat(to.toString())}"
                else "${Math.round(from)}~${Math.round(to)}"
            } else resetHeader()
        }
    }

    private fun resetHeader() {
        text(R.id.tv_day).text = ""
        text(R.id.tv_cunt_1).text = normal_str
        text(R.id.tv_str_name).text = str_name
    }

    /** Shows the day of the first entry and returns the hour labels "HH:00" of the entries. */
    private fun showDay(timestamps: List<String>): List<String> {
        resetHeader()
        // With an empty list, mDay and the shown day stay as they were. Timestamps are cut by
        // position: characters 0..9 are the date, 11..12 the hour, so "...T08:15..." becomes
        // "08:00".
        if (timestamps.isNotEmpty()) mDay = timestamps[0].substring(0, 10)
        text(R.id.tv_time).text = mDay
        return timestamps.map { it.substring(11, 13) + ":00" }
    }

    override fun getDataResult(list: List<JianKangDetailsEntity>) {
        val hours = showDay(list.map { it.timestamp })
        // Bars pair with hours by index; both come from the same list, so the sizes match.
        setChart(list.mapIndexed { i, it ->
            if (it.value != null && it.max != null && it.min != null) MyBarChartData(it.max.toFloat(), it.min.toFloat(), hours[i], true)
            else MyBarChartData(0f, 0f, hours[i], false)
        })
        // Only entries with a value count. The average is the plain mean of the hourly averages,
        // so hours averaging 70 and 80 give 75 whatever their sample counts.
        val withData = list.filter { it.value != null }
        showStats(withData.mapNotNull { it.min }.minOrNull(), withData.mapNotNull { it.max }.maxOrNull(),
            withData.mapNotNull { it.avg }.takeIf { it.isNotEmpty() }?.average())
    }

    override fun getDataResult2(list: List<JianKangDetailsNewEntity>) {
        val hours = showDay(list.map { it.timestamp })
        setChart(list.mapIndexed { i, it ->
            if (it.max != null && it.min != null) MyBarChartData(it.max.maxHR.toFloat(), it.min.minHR.toFloat(), hours[i], true)
            else MyBarChartData(0f, 0f, hours[i], false)
        })
        // Each statistic here skips only the entries where its own field is missing; there is no
        // shared value filter.
        showStats(list.mapNotNull { it.min?.minHR?.toDouble() }.minOrNull(), list.mapNotNull { it.max?.maxHR?.toDouble() }.maxOrNull(),
            list.mapNotNull { it.avg?.meanHR }.takeIf { it.isNotEmpty() }?.average())
    }

    private fun setChart(values: List<MyBarChartData>) {
        // An unknown type leaves the chart unchanged.
        val s = settings[mType] ?: return
        val yLabel = ArrayList<Int>()
        // Labels run from y max down to y min by step: for 17 this gives 200, 150, 100, 50, 0, and
        // for 23 it gives 42, 40, 38, 36, 34.
        for (y in (s[0] as Int) downTo (s[1] as Int) step (s[2] as Int)) yLabel.add(y)
        // Types 23 and 22 pass 0 and 0 here.
        chart().setNormalValue(s[3] as Int, s[4] as Int)
        // The x labels are the first two characters of "HH:00", i.e. the bare hour.
        chart().setXYAxisLabels(values.map { it.time.substring(0, 2) }, yLabel, time_type)
        chart().setXAxisValues(values)
        chart().setBarColor(Color.RED)
        chart().notifyDataSetChanged()
    }

    private fun showStats(min: Double?, max: Double?, avg: Double?) {
        val show = { v: Double? ->
            when {
                // Null means there was no data for that statistic, shown as "--".
                v == null -> "--"
                // Temperatures keep decimals; other types are rounded half up, so an average of
                // 72.5 shows 73.
                mType == "23" || mType == "44" -> FormatUtil.formatFloat(v.toString()).toString()
                else -> Math.round(v).toString()
            }
        }
        text(R.id.tv_count1).text = show(min)
        text(R.id.tv_count2).text = show(max)
        text(R.id.tv_count3).text = show(avg)
    }
}
