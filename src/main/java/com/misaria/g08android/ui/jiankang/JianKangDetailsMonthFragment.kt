/*
 * Shows one month of a measurement as a range bar chart, with lowest, highest and average figures
 * and arrows to move between months. getInstance stores the type, serial number, reference date
 * and user id in the fragment arguments. initData then sets the y-axis scale, units, labels and
 * normal range for that type and asks the presenter for the month around lastData. The result
 * callbacks record the first and last dates returned, build one bar per entry on an axis numbered
 * by day of month, and fill the summary fields. lastData is shared state: the arrows step a month
 * from it and getXLable sizes the axis from it.
 */
package com.misaria.g08android.ui.jiankang

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangDetailsPresenter
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.widget.chart.MyBarChartData
import com.misaria.g08android.widget.chart.MyBarChartDayView
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_jiankang_details_day.*
import java.text.SimpleDateFormat
import java.util.Locale

class JianKangDetailsMonthFragment : BaseMvpFragment<JianKangContracts.JianKangDetailsModel, JianKangContracts.JianKangDetailsView, JianKangContracts.JianKangDetailsPresenter>(), JianKangContracts.JianKangDetailsView {

    override fun createPresenter(): JianKangContracts.JianKangDetailsPresenter = JianKangDetailsPresenter()

    /**
     * The three axis fields feed a descending progression from mMaxY to mMinY. They stay 0 unless
     * initData matches a type, and a step of 0 makes that progression throw.
     */
    private var mMinY: Int = 0//y轴的最小刻度
    private var mMaxY: Int = 0//y轴的最大刻度
    private var mStup: Int = 0//y轴的每格间隔数

    /**
     * Date part of the first entry of the latest result. It is used only to write the month
     * heading.
     */
    private var startData: String? = null
    /**
     * Starts as the date passed in the arguments and is replaced by the date of the last entry of
     * each result that has two or more entries. Month navigation and the day count of the x axis
     * both read it.
     */
    private var lastData: String? = null

    private var mUnit:String? = null//统计数据后面的单位
    private var normal_str:String? = null//正常值范围
    private var str_name:String? = null//正常值范围的名称

    private var itemColor = Color.RED//默认柱状图颜色为红色

    private var time_type = "month"//时间类型

    /**
     * Passed to the chart as its normal band. Only the "44", "17" and "resp_rate" branches set it,
     * so types "23" and "22" pass 0 and 0.
     */
    private var mNormalMaxValue = 0//正常值最大值
    private var mNormalMinValue = 0//正常最小值

    /**
     * The argument getters read the keys written by getInstance, so each key must match it
     * exactly. The !! throws if the fragment was created without that bundle.
     */
    private fun getMType() = arguments!!.getString("sensor_type")

    private fun getMSerialNumber() = arguments!!.getString("mSerialNumber")

    private fun getMLastData() = arguments!!.getString("mLastData")

    private fun getMUserId() = arguments!!.getString("mUserId")

    companion object {
        // The only place the arguments bundle is filled. serialNumber may be null, but the other
        // values are required.
        fun getInstance(
                type: String,
                serialNumber: String?,
                mLastData: String,
                mUserId: String
        ): JianKangDetailsMonthFragment {
            val jianKangDetailsMonthFragment = JianKangDetailsMonthFragment()
            val bundle = Bundle()
            bundle.putString("sensor_type", type)
            bundle.putString("mSerialNumber", serialNumber)
            bundle.putString("mLastData", mLastData)
            bundle.putString("mUserId", mUserId)
            jianKangDetailsMonthFragment.arguments = bundle
            return jianKangDetailsMonthFragment
        }
    }

    override fun initView(view: View?) {
        tv_title.text = "月统计"
    }

    override fun initData() {
        lastData = getMLastData()
        str_name = "正常范围："
        // Each branch fixes the axis range and step. For example, "17" gives the labels 200, 150,
        // 100, 50, 0, and "23" gives 42, 40, 38, 36, 34. Any other type leaves the step at 0.
        when (getMType()) {
            "23" -> {
                mMaxY = 42
                mMinY = 34
                mStup = 2
                mUnit = "℃"
                normal_str = "36~37"
                tv_unit.text = "℃"
                tv_unit1.text = mUnit
                tv_unit2.text = mUnit
                tv_unit3.text = mUnit
                tv_name1.text = "最低体温"
                tv_name2.text = "最高体温"
                tv_name3.text = "平均体温"
            }
            "22" -> {
                mMaxY = 100
                mMinY = 80
                mStup = 5
                mUnit = "%"
                normal_str = "95~100"
                tv_unit.text = mUnit
                tv_unit1.text = mUnit
                tv_unit2.text = mUnit
                tv_unit3.text = mUnit
                tv_name1.text = "最低血氧"
                tv_name2.text = "最高血氧"
                tv_name3.text = "平均血氧"
            }
            "44" -> {
                mMaxY = 40
                mMinY = 24
                mStup = 4
                mNormalMaxValue = 36
                mNormalMinValue = 28
                mUnit = "℃"
                normal_str = "28~36"
                tv_unit.text = "℃"
                tv_unit1.text = mUnit
                tv_unit2.text = mUnit
                tv_unit3.text = mUnit
                tv_name1.text = "最低腿温"
                tv_name2.text = "最高腿温"
                tv_name3.text = "平均腿温"
            }
            "17" -> {
                mMaxY = 200
                mMinY = 0
                mStup = 50
                mNormalMaxValue = 100
                mNormalMinValue = 60
                mUnit = "bpm"
                normal_str = "60~100"
                tv_unit.text = mUnit
                tv_unit1.text = mUnit
                tv_unit2.text = mUnit
                tv_unit3.text = mUnit
                tv_name1.text = "最慢心率"
                tv_name2.text = "最快心率"
                tv_name3.text = "平均心率"
            }
            "resp_rate" -> {
                mMaxY = 40
                mMinY = 0
                mStup = 8
                mNormalMaxValue = 30
                mNormalMinValue = 12
                mUnit = "bpm"
                normal_str = "12~30"
                tv_unit.text = mUnit
                tv_unit1.text = mUnit
                tv_unit2.text = mUnit
                tv_unit3.text = mUnit
                tv_name1.text = "最慢呼吸率"
                tv_name2.text = "最快呼吸率"
                tv_name3.text = "平均呼吸率"
            }
        }
        tv_cunt_1.text = normal_str
        tv_str_name.text = str_name
        // Type "17" is requested through getJianKangDetaile2 with the fixed key "hr_full". Every
        // other type passes its own type string to getJianKangDetaile.
        if (getMType() == "17") {
            presenter.getJianKangDetaile2("hr_full", time_type, lastData, getMUserId(), getMSerialNumber())
        } else {
            presenter.getJianKangDetaile(getMType()!!, time_type, lastData, getMUserId(), getMSerialNumber())
        }
    }

    override fun initEvent(view: View?) {
        // Goes back one month from lastData without any lower limit. lastData itself changes only
        // when the result comes back, so repeated taps before a reply all request the same month.
        image_left.setOnClickListener {
            val startDate = TimeUtils.changeToTime(
                    lastData,
                    "yyyy-MM-dd",
                    "yyyy-MM-dd",
                    TimeUtils.ChangeTimeType.REDUCE,
                    TimeUtils.DateType.MONTH
            )
            if (getMType() == "17") {
                presenter.getJianKangDetaile2("hr_full", time_type, startDate, getMUserId(), getMSerialNumber())
            } else {
                presenter.getJianKangDetaile(getMType()!!, time_type, startDate, getMUserId(), getMSerialNumber())
            }
        }
        image_right.setOnClickListener {
            // timeOK is positive only when today is at least one whole day after lastData. So the
            // forward arrow does nothing once the shown data reaches the current day.
            if (timeOK(lastData!!) > 0) {
                val startDate = TimeUtils.changeToTime(
                        lastData,
                        "yyyy-MM-dd",
                        "yyyy-MM-dd",
                        TimeUtils.ChangeTimeType.ADD,
                        TimeUtils.DateType.MONTH
                )
                if (getMType() == "17") {
                    presenter.getJianKangDetaile2("hr_full", time_type, startDate, getMUserId(), getMSerialNumber())
                } else {
                    presenter.getJianKangDetaile(getMType()!!, time_type, startDate, getMUserId(), getMSerialNumber())
                }
            }
        }

        // The chart reports a tap with the bar's date and range. isOK false restores the
        // normal-range caption and text that getDataResult also sets.
        bar_chart.setOnRangeBarItemClickListener(object : MyBarChartDayView.setOnRangeBarItemClickListener {
            override fun onItemClick(
                    position: Int,
                    dateStr: String,
                    min: Double,
                    max: Double,
                    isOK: Boolean
            ) {
                if (isOK) {
                    tv_day.text = dateStr
                    tv_str_name.text = "范围："
                    // Types "44" and "23" keep decimals through FormatUtil.formatFloat, while the
                    // others are rounded. For example, a min of 59.6 and a max of 101.4 show as
                    // "60~101".
                    if (getMType() == "44" || getMType() == "23") {
                        tv_cunt_1.text = "${FormatUtil.formatFloat(min.toString())}~${FormatUtil.formatFloat(max.toString())}"
                    } else {
                        tv_cunt_1.text = "${Math.round(min)}~${Math.round(max)}"
                    }
                } else {
                    tv_day.text = ""
                    tv_cunt_1.text = normal_str
                    tv_str_name.text = str_name
                }
            }
        })
    }

    /**
     * Resets the detail caption to the normal range before redrawing, so a day picked in the
     * previous month does not stay on screen.
     */
    override fun getDataResult(list: List<JianKangDetailsEntity>) {
        tv_cunt_1.text = normal_str
        tv_str_name.text = str_name
        tv_day.text = ""
        for (i in list.indices) {
            val data = list[i]
            val time = data.timestamp
            // Each timestamp must contain "T". The date is the text before it, and indexOf
            // returning -1 would make substring throw.
            val index = time.indexOf("T")
            val dataStr = time.substring(0, index)
            // With a single entry only startData changes, because index 0 takes the first branch.
            // With an empty list both dates keep their old values.
            if (i == 0) {
                startData = dataStr
            } else if (i == list.size - 1) {
                lastData = dataStr
            }
            // Only entries with a value get the week-date string and the type attached.
            if (data.value != null) {
                data.time = TimeUtils.parseWeekDate(dataStr)
                data.type = getMType()
            }
        }
        // The heading is built from startData, so it shows the month of the first entry.
        tv_time.text = TimeUtils.timeTypeChange(startData, "yyyy-MM-dd", "yyyy-MM")
        setBarCharData(list)
        getMaxOrMin(list)
    }

    /**
     * Same flow as getDataResult but for the entity with nested max, min and avg objects. No
     * per-entry time or type is attached here.
     */
    override fun getDataResult2(list: List<JianKangDetailsNewEntity>) {
        tv_cunt_1.text = normal_str
        tv_str_name.text = str_name
        tv_day.text = ""
        for (i in list.indices) {
            val data = list[i]
            val time = data.timestamp
            val index = time.indexOf("T")
            val dataStr = time.substring(0, index)
            if (i == 0) {
                startData = dataStr
            } else if (i == list.size - 1) {
                lastData = dataStr
            }
        }
        tv_time.text = TimeUtils.timeTypeChange(startData, "yyyy-MM-dd", "yyyy-MM")
        setBarCharData2(list)
        getMaxOrMin2(list)
    }

    private fun setBarCharData2(list: List<JianKangDetailsNewEntity>) {
        val listData = ArrayList<MyBarChartData>()
        for (data in list) {
            var dateStr = data.timestamp
            // Only the literal "+08:00" suffix is removed, so the rest can be parsed with the
            // zone-free pattern "yyyy-MM-dd'T'HH:mm:ss".
            dateStr = dateStr.replace("+08:00", "")
            val dateStr1 = TimeUtils.timeTypeChange(dateStr, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            // A bar counts as valid only when both the max and min objects are present. Otherwise
            // it is placed at 0 to 0 with isOK false, so the chart still has an entry for that
            // date.
            if (data.max != null && data.min != null) {
                if (data.max == data.min) {
                    listData.add(MyBarChartData(data.max.maxHR.toFloat(), data.min.minHR.toFloat(), dateStr1, true))
                } else {
                    listData.add(MyBarChartData(data.max.maxHR.toFloat(), data.min.minHR.toFloat(), dateStr1, true))
                }
            } else {
                listData.add(MyBarChartData(0f, 0f, dateStr1, false))
            }
        }
        val listY = ArrayList<Int>()
        // Labels run from top to bottom. For example, "resp_rate" gives 40, 32, 24, 16, 8, 0.
        for (index in mMaxY downTo mMinY step mStup) {
            listY.add(index)
        }
        bar_chart.setNormalValue(mNormalMaxValue, mNormalMinValue)
        setChartData(getXLable(), listY, listData)
    }

    private fun getMaxOrMin2(list: List<JianKangDetailsNewEntity>) {
        // highest and lowest values are taken from the maxima and minima together
        val listValue = ArrayList<Int>()
        val listAvg = ArrayList<Int>()

        for (i in list.indices) {
            val data = list[i]
            val max = data.max
            val min = data.min
            val avg = data.avg

            if (max != null) {
                listValue.add(max.maxHR)
            }
            if (min != null) {
                listValue.add(min.minHR)
            }
            if (avg != null) {
                listAvg.add(avg.meanHR)
            }
        }

        val maxOrMin = listValue.maxOrNull()
        val minOrMax = listValue.minOrNull()
        // average() of an empty list is NaN, and NaN.toInt() gives 0. So when no day has an
        // average but some have max or min values, the average shows 0.
        val average = listAvg.average()

        val avgInt = average.toInt()

        // The three counts show "--" only when no entry had a max or min.
        if (maxOrMin != null && minOrMax != null) {
            tv_count1.text = minOrMax.toString()
            tv_count2.text = maxOrMin.toString()
            tv_count3.text = avgInt.toString()
        } else {
            tv_count1.text = "--"
            tv_count2.text = "--"
            tv_count3.text = "--"
        }
    }

    private fun setBarCharData(list: List<JianKangDetailsEntity>) {
        val listData = ArrayList<MyBarChartData>()
        for (data in list) {
            var dateStr = data.timestamp
            dateStr = dateStr.replace("+08:00", "")
            val dateStr1 = TimeUtils.timeTypeChange(dateStr, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            // Validity here depends on data.value, not on max and min. An entry with a value still
            // takes its bar range from max and min.
            if (data.value != null) {
                if (data.max == data.min) {
                    listData.add(MyBarChartData(data.max.toFloat(), data.min.toFloat(), dateStr1, true))
                } else {
                    listData.add(MyBarChartData(data.max.toFloat(), data.min.toFloat(), dateStr1, true))
                }
            } else {
                listData.add(MyBarChartData(0f, 0f, dateStr1, false))
            }
        }
        val listY = ArrayList<Int>()
        for (index in mMaxY downTo mMinY step mStup) {
            listY.add(index)
        }
        bar_chart.setNormalValue(mNormalMaxValue, mNormalMinValue)
        setChartData(getXLable(), listY, listData)
    }

    /**
     * One label per day of the month containing lastData, zero-padded to two digits. For example,
     * a 30-day month gives "01" through "30".
     */
    private fun getXLable(): List<String> {
        val monthDays = TimeUtils.getMonthDays(lastData)
        val list = ArrayList<String>()
        for (index in 1..monthDays) {
            if (index < 10) {
                list.add("0$index")
            } else {
                list.add("$index")
            }
        }
        return list
    }

    /**
     * The labels, values and colour are all set before notifyDataSetChanged, so the chart redraws
     * once with the new state.
     */
    private fun setChartData(xLable: List<String>, yLable: List<Int>, values: List<MyBarChartData>) {
        bar_chart.setXYAxisLabels(xLable, yLable, time_type)
        bar_chart.setXAxisValues(values)
        bar_chart.setBarColor(itemColor)
        bar_chart.notifyDataSetChanged()
    }

    /**
     * Works like getMaxOrMin2 but with Double values. For example, daily min/max pairs 36.2/36.8
     * and 36.5/37.1 show lowest 36.2 and highest 37.1.
     */
    private fun getMaxOrMin(list: List<JianKangDetailsEntity>) {
        // highest and lowest are taken from the maxima and minima together, average from the daily averages
        val listValue = ArrayList<Double>()
        val listAvg = ArrayList<Double>()
        for (i in list.indices) {
            val data = list[i]
            val max = data.max
            val min = data.min
            val avg = data.avg
            if (max != null) {
                listValue.add(max)
            }
            if (min != null) {
                listValue.add(min)
            }
            if (avg != null) {
                listAvg.add(avg)
            }
        }

        val values = listValue.toDoubleArray()
        val maxOrMin = values.maxOrNull()
        val minOrMax = values.minOrNull()
        val average = listAvg.average()

        if (maxOrMin != null && minOrMax != null) {
            // The same split as the bar tap: types "44" and "23" are formatted with decimals, and
            // the rest go through Math.round. For example, 97.5 shows as 98, and a NaN average
            // rounds to 0.
            if (getMType() == "44" || getMType() == "23") {
                tv_count1.text = FormatUtil.formatFloat(minOrMax.toString())
                tv_count2.text = FormatUtil.formatFloat(maxOrMin.toString())
                tv_count3.text = FormatUtil.formatFloat(average.toString())
            } else {
                tv_count1.text = Math.round(minOrMax).toString()
                tv_count2.text = Math.round(maxOrMin).toString()
                tv_count3.text = Math.round(average).toString()
            }
        } else {
            tv_count1.text = "--"
            tv_count2.text = "--"
            tv_count3.text = "--"
        }
    }

    /**
     * Uses the utilcode getTimeSpan to give today minus lastTime in whole days, with both parsed
     * as "yyyy-MM-dd". The value is positive when lastTime is earlier than today.
     */
    private fun timeOK(lastTime: String): Int {
        val initTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return com.blankj.utilcode.util.TimeUtils.getTimeSpan(TimeUtils.getCurrentTime("yyyy-MM-dd"), lastTime, initTime, 1000 * 60 * 60 * 24).toInt()
    }

    /**
     * The month view reuses the day-view layout, which is why initView rewrites the title.
     */
    override fun getFragmentLayoutId(): Int = R.layout.fragment_jiankang_details_day
}
