/*
 * Shows one calendar year of a sensor's readings as a twelve-month range bar chart, with minimum,
 * maximum and average figures above it. The sensor type, serial number, user id and a reference
 * date come in through the arguments bundle. initData uses the type to set the Y-axis range, units
 * and captions, then asks the presenter for data. The answer arrives in getDataResult, or in
 * getDataResult2 for type "17". Those callbacks fill the chart and the summary and move startData
 * and lastData, which the previous- and next-year buttons shift by one year before they request
 * again.
 */
package com.misaria.g08android.ui.jiankang

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangDetailsPresenter
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.widget.chart.MyBarChartData
import com.misaria.g08android.widget.chart.MyBarChartView
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as the MVP view for the detail screen: it owns the axis settings and the date window, and
 * sends every data request through getPresenter().
 */
class JianKangDetailsYearFragment : BaseMvpFragment<JianKangContracts.JianKangDetailsModel,
        JianKangContracts.JianKangDetailsView,JianKangContracts.JianKangDetailsPresenter>(),
    JianKangContracts.JianKangDetailsView {
    /**
     * mMaxY, mMinY and mStup set the Y-axis labels as mMaxY downTo mMinY step mStup. They stay 0
     * unless initData matches one of its five type branches.
     */
    private var mMaxY: Int=0
    private var mMinY: Int=0
    private var mStup: Int=0
    /**
     * Normal band passed to the chart's setNormalValue. Only types "17", "resp_rate" and "44" set
     * it, so the other types pass 0 and 0.
     */
    private var mNormalMaxValue: Int=0
    private var mNormalMinValue: Int=0
    private var mUnit: String?=null
    /**
     * Default range text, shown again whenever no bar is selected or new data arrives.
     */
    private var normal_str:String?=null
    private var str_name:String?=null
    /**
     * Never reassigned, so every bar is drawn in red through setChartData.
     */
    private var itemColor:Int= Color.RED
    /**
     * Sent with every request and to setXYAxisLabels, so both the presenter and the chart get the
     * same period.
     */
    private var time_type: String = "year"
    /**
     * Date part (before 'T') of the first timestamp in the last result. It drives the year shown
     * in tv_time.
     */
    private var startData: String?=null
    /**
     * Reference date for year navigation. It starts as the mLastData argument and is replaced by
     * the date of the last timestamp in each result of two or more entries.
     */
    private var lastData:String?=null

    companion object {
        /**
         * Only factory that fills the bundle the private getters read. A fragment created without
         * it has no arguments and fails on the first getter call.
         */
        fun getInstance(type:String,serialNumber: String?, mLastData: String, mUserId: String): JianKangDetailsYearFragment {
            val args = Bundle()
            args.putString("sensor_type", type)
            args.putString("mSerialNumber", serialNumber)
            args.putString("mLastData", mLastData)
            args.putString("mUserId", mUserId)
            val fragment =
                JianKangDetailsYearFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_jiankang_details
    }

    override fun createPresenter(): JianKangContracts.JianKangDetailsPresenter {
        return JianKangDetailsPresenter()
    }
    /**
     * Each getter reads the bundle with arguments!!, so it throws if the fragment was created
     * without arguments.
     */
    private fun getMType(): String? {
        return arguments!!.getString("sensor_type")
    }
    private fun getMSerialNumber(): String? {
        return arguments!!.getString("mSerialNumber")
    }
    private fun getMLastData(): String? {
        return arguments!!.getString("mLastData")
    }
    private fun getMUserId(): String? {
        return arguments!!.getString("mUserId")
    }
    /**
     * Sets the fixed header text. The `view` parameter is ignored in favour of requireView().
     */
    override fun initView(view: View) {
        val tv_title = requireView().findViewById<TextView>(R.id.tv_title)
        tv_title.text = "年统计"
    }

    /**
     * Sets up the screen for the sensor type and sends the first request. It calls requireView(),
     * so the fragment's view must already exist.
     */
    override fun initData() {
        lastData=getMLastData()
        str_name = "正常范围："
        // Any other type leaves mStup at 0. The later `step mStup` in the Y-label loop then
        // throws, because Kotlin's step needs a positive value.
        when (getMType()) {
            "22" -> {
                // Y labels become 100, 95, 90, 85, 80. No normal band is set for this type.
                mMaxY = 100
                mMinY = 80
                mStup = 5
                mUnit = "%"
                normal_str = "95~100"
                val tv_unit = requireView().findViewById<TextView>(R.id.tv_unit)
                tv_unit.text = mUnit
                val tv_unit1 = requireView().findViewById<TextView>(R.id.tv_unit1)
                tv_unit1.text = mUnit
                val tv_unit2 = requireView().findViewById<TextView>(R.id.tv_unit2)
                tv_unit2.text = mUnit
                val tv_unit3 = requireView().findViewById<TextView>(R.id.tv_unit3)
                tv_unit3.text = mUnit
                val tv_name1 = requireView().findViewById<TextView>(R.id.tv_name1)
                tv_name1.text = "最低血氧"
                val tv_name2 = requireView().findViewById<TextView>(R.id.tv_name2)
                tv_name2.text = "最高血氧"
                val tv_name3 = requireView().findViewById<TextView>(R.id.tv_name3)
                tv_name3.text = "平均血氧"
            }
            "17" -> {
                // Y labels become 200, 150, 100, 50, 0, with the normal band between 60 and 100.
                mMaxY = 200
                mMinY = 0
                mStup = 50
                mNormalMaxValue = 100
                mNormalMinValue = 60
                mUnit = "bpm"
                normal_str = "60~100"
                val tv_unit = requireView().findViewById<TextView>(R.id.tv_unit)
                tv_unit.text = mUnit
                val tv_unit1 = requireView().findViewById<TextView>(R.id.tv_unit1)
                tv_unit1.text = mUnit
                val tv_unit2 = requireView().findViewById<TextView>(R.id.tv_unit2)
                tv_unit2.text = mUnit
                val tv_unit3 = requireView().findViewById<TextView>(R.id.tv_unit3)
                tv_unit3.text = mUnit
                val tv_name1 = requireView().findViewById<TextView>(R.id.tv_name1)
                tv_name1.text = "最慢心率"
                val tv_name2 = requireView().findViewById<TextView>(R.id.tv_name2)
                tv_name2.text = "最快心率"
                val tv_name3 = requireView().findViewById<TextView>(R.id.tv_name3)
                tv_name3.text = "平均心率"
            }
            "23" -> {
                // Y labels become 42, 40, 38, 36, 34. Values for this type are later shown with
                // FormatUtil.formatFloat instead of being rounded to whole numbers.
                mMaxY = 42
                mMinY = 34
                mStup = 2
                mUnit = "℃"
                normal_str = "36~37"
                val tv_unit = requireView().findViewById<TextView>(R.id.tv_unit)
                tv_unit.text = "℃"
                val tv_unit1 = requireView().findViewById<TextView>(R.id.tv_unit1)
                tv_unit1.text = mUnit
                val tv_unit2 = requireView().findViewById<TextView>(R.id.tv_unit2)
                tv_unit2.text = mUnit
                val tv_unit3 = requireView().findViewById<TextView>(R.id.tv_unit3)
                tv_unit3.text = mUnit
                val tv_name1 = requireView().findViewById<TextView>(R.id.tv_name1)
                tv_name1.text = "最低体温"
                val tv_name2 = requireView().findViewById<TextView>(R.id.tv_name2)
                tv_name2.text = "最高体温"
                val tv_name3 = requireView().findViewById<TextView>(R.id.tv_name3)
                tv_name3.text = "平均体温"
            }
            "resp_rate" -> {
                // 40 downTo 0 step 8 gives six labels: 40, 32, 24, 16, 8, 0.
                mMaxY = 40
                mMinY = 0
                mStup = 8
                mNormalMaxValue = 30
                mNormalMinValue = 12
                mUnit = "bpm"
                normal_str = "12~30"
                val tv_unit = requireView().findViewById<TextView>(R.id.tv_unit)
                tv_unit.text = mUnit
                val tv_unit1 = requireView().findViewById<TextView>(R.id.tv_unit1)
                tv_unit1.text = mUnit
                val tv_unit2 = requireView().findViewById<TextView>(R.id.tv_unit2)
                tv_unit2.text = mUnit
                val tv_unit3 = requireView().findViewById<TextView>(R.id.tv_unit3)
                tv_unit3.text = mUnit
                val tv_name1 = requireView().findViewById<TextView>(R.id.tv_name1)
                tv_name1.text = "最慢呼吸率"
                val tv_name2 = requireView().findViewById<TextView>(R.id.tv_name2)
                tv_name2.text = "最快呼吸率"
                val tv_name3 = requireView().findViewById<TextView>(R.id.tv_name3)
                tv_name3.text = "平均呼吸率"
            }
            "44" -> {
                // Y labels become 40, 36, 32, 28, 24, with the normal band between 28 and 36.
                mMaxY = 40
                mMinY = 24
                mStup = 4
                mNormalMaxValue = 36
                mNormalMinValue = 28
                mUnit = "℃"
                normal_str = "28~36"
                val tv_unit = requireView().findViewById<TextView>(R.id.tv_unit)
                tv_unit.text = "℃"
                val tv_unit1 = requireView().findViewById<TextView>(R.id.tv_unit1)
                tv_unit1.text = mUnit
                val tv_unit2 = requireView().findViewById<TextView>(R.id.tv_unit2)
                tv_unit2.text = mUnit
                val tv_unit3 = requireView().findViewById<TextView>(R.id.tv_unit3)
                tv_unit3.text = mUnit
                val tv_name1 = requireView().findViewById<TextView>(R.id.tv_name1)
                tv_name1.text = "最低腿温"
                val tv_name2 = requireView().findViewById<TextView>(R.id.tv_name2)
                tv_name2.text = "最高腿温"
                val tv_name3 = requireView().findViewById<TextView>(R.id.tv_name3)
                tv_name3.text = "平均腿温"
            }
        }
        // Shows the default caption and range text before any bar is selected.
        val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
        tv_cunt_1.text = normal_str
        val tv_str_name = requireView().findViewById<TextView>(R.id.tv_str_name)
        tv_str_name.text = str_name
        // Type "17" is the only one sent through getJianKangDetaile2, with the fixed key
        // "hr_full". Every other type passes its own type string to getJianKangDetaile.
        if (getMType()=="17"){
            getPresenter().getJianKangDetaile2("hr_full",time_type,lastData,getMUserId(),getMSerialNumber())
        }else{
            getPresenter().getJianKangDetaile(getMType()!!,time_type,lastData,getMUserId(),getMSerialNumber())
        }
    }

    override fun initEvent(view: View) {
        val image_lefts = requireView().findViewById<RelativeLayout>(R.id.image_left)
        // Asks for the year before lastData but does not change lastData itself. lastData only
        // moves when the result callback stores the newest date of the returned list.
        image_lefts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //获得上一年的日期
                val changeToTime = TimeUtils.changeToTime(
                    lastData,
                    "yyyy-MM-dd",
                    "yyyy-MM-dd",
                    TimeUtils.ChangeTimeType.REDUCE,
                    TimeUtils.DateType.YEAR
                )
                // Uses the same per-type routing as initData, so the previous-year request goes
                // through the same presenter method as the first load.
                if (getMType()=="17"){
                    getPresenter().getJianKangDetaile2("hr_full",time_type,changeToTime,getMUserId(),getMSerialNumber())
                }else{
                    getPresenter().getJianKangDetaile(getMType()!!,time_type,changeToTime,getMUserId(),getMSerialNumber())

                }
            }
        })

        val image_rights = requireView().findViewById<RelativeLayout>(R.id.image_right)
        image_rights.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // lastData!! throws if the mLastData argument was null and no multi-entry result
                // has replaced it.
                val timeOK = timeOK(lastData!!)
                // The next-year request is sent only when the day span between today and lastData,
                // as computed by timeOK, is positive. Otherwise the click does nothing.
                if (timeOK > 0) {
                    //获得下一年的日期
                    val changeToTime = TimeUtils.changeToTime(
                        lastData,
                        "yyyy-MM-dd",
                        "yyyy-MM-dd",
                        TimeUtils.ChangeTimeType.ADD,
                        TimeUtils.DateType.YEAR
                    )
                    if (getMType()=="17"){
                        getPresenter().getJianKangDetaile2("hr_full",time_type,changeToTime,getMUserId(),getMSerialNumber())
                    }else{
                        getPresenter().getJianKangDetaile(getMType()!!,time_type,changeToTime,getMUserId(),getMSerialNumber())
                    }
                }
            }
        })
        val bar_chart = requireView().findViewById<MyBarChartView>(R.id.bar_chart)
        // When a bar is selected, it shows that bar's label and value range. When the selection is
        // cleared, it restores the default caption and normal-range text.
        bar_chart.setOnRangeBarItemClickListener(object : MyBarChartView.setOnRangeBarItemClickListener {
            override fun onItemClick(postion: Int, label: String?, max: Double, min: Double, isCheck: Boolean) {
                if (isCheck) {
                    val tv_day = requireView().findViewById<TextView>(R.id.tv_day)
                    tv_day.text = label
                    val tv_str_name = requireView().findViewById<TextView>(R.id.tv_str_name)
                    tv_str_name.text = "范围："
                    // Types "44" and "23" keep their decimals through FormatUtil. The other types
                    // show Math.round values.
                    if (getMType() == "44" || getMType() == "23") {
                        val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
                        tv_cunt_1.text = FormatUtil.formatFloat(max.toString()).toString() + "~" + FormatUtil.formatFloat(min.toString())
                    } else {
                        val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
                        // Shown as max~min. For example, max 97.6 and min 91.2 give "98~91".
                        tv_cunt_1.text =Math.round(max).toString()+"~"+Math.round(min).toString()
                    }
                } else {
                    // Clearing the selection undoes exactly the three texts that a selection
                    // changed.
                    val tv_day = requireView().findViewById<TextView>(R.id.tv_day)
                    tv_day.text = ""
                    val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
                    tv_cunt_1.text=normal_str
                    val tv_str_name = requireView().findViewById<TextView>(R.id.tv_str_name)
                    tv_str_name.text=str_name
                }
            }
        })
    }

    /**
     * Callback for types other than "17". It resets the selection texts and draws the chart and
     * summary from the raw list. Only after that does it change startData, lastData and the
     * entities' time and type.
     */
    override fun getDataResult(list: List<JianKangDetailsEntity>) {
        val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
        tv_cunt_1.text=normal_str
        val tv_str_name = requireView().findViewById<TextView>(R.id.tv_str_name)
        tv_str_name.text=str_name
        val tv_day = requireView().findViewById<TextView>(R.id.tv_day)
        tv_day.text = ""
        //设置图表内容
        setBarCharData(list)
        //获得最大值最小值
        getMaxOrMin(list)
        // Every timestamp must contain 'T'. Otherwise indexOf returns -1 and substring(0, -1)
        // throws.
        for (i in list.indices) {
            val jianKangDetailsEntity = list[i]
            val timestamp = jianKangDetailsEntity.getTimestamp()
            val index = timestamp.indexOf("T")
            //获得处理之前的时间
            val value = timestamp.substring(0, index)
            // This is an else-if chain, so a list with a single entry sets only startData and
            // leaves lastData unchanged. An empty list changes neither date.
            if (i == 0) {
                startData = timestamp.substring(0, index)
            } else if (i == list.size - 1) {
                lastData = timestamp.substring(0, index)
            }
            // Only entries that have a value get a parsed time and the current type. These fields
            // are set after the chart is drawn, so this draw does not read them.
            if (jianKangDetailsEntity.getValue() != null) {
                jianKangDetailsEntity.setTime(TimeUtils.parseWeekDate(value))
                jianKangDetailsEntity.setType(getMType())
            }
        }
        //设置选择器的显示时间
        val tv_time = requireView().findViewById<TextView>(R.id.tv_time)
        // Shows the year of startData. For example, "2023-01-01" becomes "2023".
        tv_time.text =TimeUtils.timeTypeChange(startData, "yyyy-MM-dd", "yyyy")

    }

    /**
     * Callback that reads entities with nested heart-rate fields. It resets the same texts and
     * updates startData and lastData the same way as getDataResult, without touching the entities.
     */
    override fun getDataResult2(list: List<JianKangDetailsNewEntity>) {
        val tv_cunt_1 = requireView().findViewById<TextView>(R.id.tv_cunt_1)
        tv_cunt_1.text=normal_str
        val tv_str_name = requireView().findViewById<TextView>(R.id.tv_str_name)
        tv_str_name.text=str_name
        val tv_day = requireView().findViewById<TextView>(R.id.tv_day)
        tv_day.text = ""
        //设置图表内容
        setBarCharData2(list)
        //获得最大值最小值
        getMaxOrMin2(list)
        // The same 'T' precondition and single-entry behaviour as in getDataResult apply here.
        for (i in list.indices) {
            val timestamp = list[i].getTimestamp()
            val index = timestamp.indexOf("T")
            if (i == 0) {
                startData = timestamp.substring(0, index)
            } else if (i == list.size - 1) {
                lastData = timestamp.substring(0, index)
            }
        }
        //设置选择器的显示时间
        val tv_time = requireView().findViewById<TextView>(R.id.tv_time)
        tv_time.text =TimeUtils.timeTypeChange(startData, "yyyy-MM-dd", "yyyy")

    }
    /**
     * Builds one bar per entry from getMaxHR and getMinHR, labelled with the entry's month in
     * yyyy-MM form.
     */
    private fun setBarCharData2(list: List<JianKangDetailsNewEntity>){
        val mList: MutableList<MyBarChartData> = ArrayList()
        for (i in list.indices) {
            val entity = list[i]
            val timestamp = entity.getTimestamp()
            // Removes only the literal "+08:00" suffix, so the rest matches the zone-less pattern
            // on the next line.
            val timeRuselt = timestamp.replace("+08:00", "")
            val timeType = TimeUtils.timeTypeChange( timeRuselt,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM")
            // A bar is marked as having data only when both the max and min objects are present.
            if (entity.getMax() != null && entity.getMin() != null) {
                if (entity.getMax() == entity.getMin()) {
                    mList.add(MyBarChartData(
                        entity.getMax()!!.getMaxHR().toFloat(),
                        entity.getMin()!!.getMinHR().toFloat(),
                        timeType, true
                    ))
                } else {
                    mList.add(MyBarChartData(
                        entity.getMax()!!.getMaxHR().toFloat(),
                        entity.getMin()!!.getMinHR().toFloat(),
                        timeType, true
                    ))
                }
            } else {
                // Adds a zero-height bar marked false, so every entry still takes one place on the
                // X axis.
                mList.add(MyBarChartData(0f, 0f, timeType, false))
            }
        }
        // Builds the Y labels from the axis fields set in initData, for example 200, 150, 100, 50,
        // 0 for type "17".
        val mYlist: MutableList<Int> = ArrayList()
        for (i in mMaxY downTo mMinY step mStup) {
            mYlist.add(i)
        }
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setNormalValue(mNormalMaxValue, mNormalMinValue)
        setChartData(getXLable(), mYlist, mList)
    }
    /**
     * Fills the summary from all max and min readings pooled together: the lowest goes to
     * tv_count1 and the highest to tv_count2. tv_count3 gets the mean of the averages.
     */
    private fun getMaxOrMin2(list: List<JianKangDetailsNewEntity>) {
        val mList: MutableList<Int> = ArrayList()
        val mAvg:MutableList<Int> = ArrayList()
        for (i in list.indices) {
            val entity = list[i]
            val max = entity.getMax()
            val min = entity.getMin()
            val avg = entity.getAvg()
            if (max != null) {
                mList.add(max.getMaxHR())
            }
            if (min != null) {
                mList.add(min.getMinHR())
            }
            if (avg != null) {
                mAvg.add(avg.getMeanHR())
            }
        }
        // maxOrNull and minOrNull return null only when no entry had a max or a min, and that case
        // shows "--".
        val max = mList.maxOrNull()
        val min = mList.minOrNull()
        // With no averages, average() gives NaN, and toInt() turns it into 0. For example,
        // averages 70 and 75 give 72.5, which shows as 72.
        val avg = mAvg.average().toInt()
        if (max != null && min != null) {
            val tv_count1 = requireView().findViewById<TextView>(R.id.tv_count1)
            tv_count1.text = min.toString()
            val tv_count2 = requireView().findViewById<TextView>(R.id.tv_count2)
            tv_count2.text = max.toString()
            val tv_count3 = requireView().findViewById<TextView>(R.id.tv_count3)
            tv_count3.text = avg.toString()
        } else {
            val tv_count1 = requireView().findViewById<TextView>(R.id.tv_count1)
            tv_count1.text = "--"
            val tv_count2 = requireView().findViewById<TextView>(R.id.tv_count2)
            tv_count2.text = "--"
            val tv_count3 = requireView().findViewById<TextView>(R.id.tv_count3)
            tv_count3.text = "--"
        }
    }

    /**
     * 设置图表内容
     * @param list
     */
    private fun setBarCharData(list: List<JianKangDetailsEntity>) {
        // Same bar building as setBarCharData2, but from the flat Double max and min of each
        // entity.
        val mList: MutableList<MyBarChartData> = ArrayList()
        for (i in list.indices) {
            val entity = list[i]
            val timestamp = entity.getTimestamp()
            val timeRuselt = timestamp.replace("+08:00", "")
            val timeType = TimeUtils.timeTypeChange( timeRuselt,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM")
            // The choice keys on getValue. When it is non-null, getMax() and getMin() must also be
            // non-null, because the !! casts throw otherwise.
            if (entity.getValue() != null) {
                if (entity.getMax() == entity.getMin()) {
                    mList.add(MyBarChartData(entity.getMax()!!.toFloat(),entity.getMin()!!.toFloat(), timeType, true))
                } else {
                    mList.add(MyBarChartData(entity.getMax()!!.toFloat(),entity.getMin()!!.toFloat(), timeType, true))
                }
            } else {
                mList.add(MyBarChartData(0f, 0f, timeType, false))
            }
        }
        val mYlist: MutableList<Int> = ArrayList()
        for (i in mMaxY downTo mMinY step mStup) {
            mYlist.add(i)
        }
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setNormalValue(mNormalMaxValue, mNormalMinValue)
        setChartData(getXLable(), mYlist, mList)
    }

    /**
     * Always twelve fixed month labels, "01" to "12", however many entries the result holds.
     */
    private fun getXLable():MutableList<String>{
        val list = ArrayList<String>()
        list.add("01")
        list.add("02")
        list.add("03")
        list.add("04")
        list.add("05")
        list.add("06")
        list.add("07")
        list.add("08")
        list.add("09")
        list.add("10")
        list.add("11")
        list.add("12")
        return list
    }

    /**
     * Sends axes, bar values and color to the chart, then notifyDataSetChanged so it redraws with
     * all three.
     */
    private fun setChartData(xAxisLabels: MutableList<String>, yAxisLabels: MutableList<Int>, range: MutableList<MyBarChartData>) {
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setXYAxisLabels(xAxisLabels, yAxisLabels, time_type.toString())
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setXAxisValues(range)
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setBarColor(itemColor)
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).notifyDataSetChanged()
    }

    /**
     * 获得最大值最小值
     * @param list
     */
    private fun getMaxOrMin(list: List<JianKangDetailsEntity>) {
        // Pools every non-null max and min into one list, and the averages into another.
        val mList: MutableList<Double> = ArrayList()
        val mAvg: MutableList<Double> = ArrayList()
        for (i in list.indices) {
            val entity = list[i]
            val max: Double? = entity.getMax()
            val min: Double? = entity.getMin()
            val avg: Double? = entity.getAvg()
            if (max != null) {
                mList.add(max)
            }
            if (min != null) {
                mList.add(min)
            }
            if (avg != null) {
                mAvg.add(avg)
            }
        }
        // Both calls return null only when no entry had a max or a min.
        val max = mList.toDoubleArray().maxOrNull()
        val min = mList.toDoubleArray().minOrNull()
        val toDoubleArray = mAvg.toDoubleArray()
        // The summary average is the plain mean of per-entry averages, not weighted by entry. An
        // empty list gives NaN.
        val average: Double = toDoubleArray.average()
        if (max != null && min != null) {
            // With max 36.84 and min 35.9, types "44" and "23" go through FormatUtil.formatFloat.
            // Other types round instead, so 97.6 shows as 98.
            if (getMType() == "44" || getMType() == "23") {
                val tv_count1 = requireView().findViewById<TextView>(R.id.tv_count1)
                tv_count1.text = FormatUtil.formatFloat(min.toString()).toString()
                val tv_count2 = requireView().findViewById<TextView>(R.id.tv_count2)
                tv_count2.text = FormatUtil.formatFloat(max.toString()).toString()
                val tv_count3 = requireView().findViewById<TextView>(R.id.tv_count3)
                tv_count3.text = FormatUtil.formatFloat(average.toString()).toString()
            } else {
                val tv_count1 = requireView().findViewById<TextView>(R.id.tv_count1)
                tv_count1.text = (Math.round(min).toString())
                val tv_count2 = requireView().findViewById<TextView>(R.id.tv_count2)
                tv_count2.text =(Math.round(max).toString())
                val tv_count3 = requireView().findViewById<TextView>(R.id.tv_count3)
                tv_count3.text =(Math.round(average).toString())
            }
        } else {
            // No max or min anywhere, so all three summary figures show "--".
            val tv_count1 = requireView().findViewById<TextView>(R.id.tv_count1)
            tv_count1.text ="--"
            val tv_count2 = requireView().findViewById<TextView>(R.id.tv_count2)
            tv_count2.text ="--"
            val tv_count3 = requireView().findViewById<TextView>(R.id.tv_count3)
            tv_count3.text="--"
        }
    }

    /**
     * Returns the day count between today and lastTime, computed by the blankj getTimeSpan with a
     * unit of 86400000 ms (one day). The result is cut to Int.
     */
    private fun timeOK(lastTime: String):Int{
        // Both dates are read with the same yyyy-MM-dd pattern, so lastTime must be in that form.
        var data = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val currentTime = TimeUtils.getCurrentTime(
            "yyyy-MM-dd"
        )
        // 按天计算的时间差
        val timeSpan = com.blankj.utilcode.util.TimeUtils.getTimeSpan(
            currentTime,
            lastTime,
            data,
            86400000
        ).toInt()
        return timeSpan
    }

}
