/*
 * Shows one week of readings for one health sensor type as a range bar chart, with lowest, highest
 * and average figures, and lets the user page back and forward by week. getInstance packs the
 * sensor type, serial number, anchor date and user id into the arguments, and the getters below
 * re-read them on every access. initData picks the axis range, normal band and labels for the
 * type, then asks the presenter for data. Heart rate (type "17") arrives in getDataResult2 and
 * every other type arrives in getDataResult. Each result rebuilds the chart and summary and moves
 * startData and lastData to the returned week, which the arrow buttons then shift from.
 */
package com.misaria.g08android.ui.jiankang

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.constant.TimeConstants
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
import java.util.ArrayList
import java.util.Locale

class JianKangDetailsWeeklyFragment: BaseMvpFragment<JianKangContracts.JianKangDetailsModel, JianKangContracts.JianKangDetailsView, JianKangContracts.JianKangDetailsPresenter>(),
    JianKangContracts.JianKangDetailsView {
    /**
     * These getters read the arguments on every access. arguments!! throws when the fragment has
     * no bundle, so instances are expected to come from getInstance.
     */
    private val mType : String? get() = arguments!!.getString("sensor_type")
    private val mSerialNumber : String ? get() = arguments!!.getString("mSerialNumber")
    private val mLastData : String ? get() = arguments!!.getString("mLastData")
    private val mUserId : String ? get() = arguments!!.getString("mUserId")
    /**
     * The y axis runs from mMaxY down to mMinY in steps of mStup; initData sets all three per
     * type.
     */
    private var mMaxY : Int = 0//maxY值
    private var mMinY : Int = 0//minY 值
    private var mStup : Int = 0//间隔值
    private var mUnit : String? = null//单位
    private var itemColor = Color.RED//柱状图颜色
    private var time_type : String = "week"
    /**
     * Passed to the chart's setNormalValue for every result. A type branch that does not set them
     * keeps whatever they already hold, starting at 0.
     */
    private var mNormalMaxValue : Int = 0//正常范围值 最大值
    private var mNormalMinValue : Int = 0//正常范围值 最小值
    /**
     * The default caption pair, put back whenever a result arrives or a bar is deselected.
     */
    private var normal_str: String? = null
    private var str_name: String? = null
    /**
     * startData is the first date of the latest result. lastData starts as the mLastData argument,
     * is then replaced by each result's last date, and is the anchor the arrow buttons page from.
     */
    private var startData: String? = null
    private var lastData: String? = null

    override fun createPresenter(): JianKangContracts.JianKangDetailsPresenter {
        return JianKangDetailsPresenter()
    }

    companion object{
        /**
         * The keys must match the getters above; serialNumber may be null.
         */
        fun getInstance(type: String, serialNumber: String?, mLastData: String, mUserId: String):
                JianKangDetailsWeeklyFragment
        {
            return JianKangDetailsWeeklyFragment().apply {
                arguments = Bundle().apply {
                    putString("sensor_type",type)
                    putString("mSerialNumber",serialNumber)
                    putString("mLastData",mLastData)
                    putString("mUserId",mUserId)
                }
            }
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_jiankang_details
    }

    override fun initView(view: View) {
        val tv_title = requireView().findViewById<TextView>(R.id.tv_title)
        tv_title.text="周统计"
    }

    /**
     * Every branch writes to TextViews through requireView, so this must run once the view exists.
     * An unmatched type sets no range and leaves mStup at 0.
     */
    override fun initData() {
        lastData = mLastData
        str_name="正常范围："
        when (mType) {
                "23"->{
                    // Axis labels become 42, 40, 38, 36, 34; this branch sets no normal band
                    // values.
                    mMaxY=42
                    mMinY=34
                    mStup=2
                    mUnit="℃"
                    normal_str="36~37"
                    requireView().findViewById<TextView>(R.id.tv_unit).text="℃"
                    requireView().findViewById<TextView>(R.id.tv_unit1).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit2).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit3).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_name1).text="最低体温"
                    requireView().findViewById<TextView>(R.id.tv_name2).text="最高体温"
                    requireView().findViewById<TextView>(R.id.tv_name3).text="平均体温"
                }
                "44"->{
                    // Axis labels become 40, 36, 32, 28, 24, with a normal band of 28 to 36.
                    mMaxY=40
                    mMinY=24
                    mStup=4
                    mNormalMaxValue=36
                    mNormalMinValue=28
                    mUnit="℃"
                    normal_str="28~36"
                    requireView().findViewById<TextView>(R.id.tv_unit).text="℃"
                    requireView().findViewById<TextView>(R.id.tv_unit1).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit2).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit3).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_name1).text="最低腿温"
                    requireView().findViewById<TextView>(R.id.tv_name2).text="最高腿温"
                    requireView().findViewById<TextView>(R.id.tv_name3).text="平均腿温"
                }
                "17"->{
                    // Axis labels become 200, 150, 100, 50, 0.
                    mMaxY=200
                    mMinY=0
                    mStup=50
                    mNormalMaxValue=100
                    mNormalMinValue=60
                    mUnit="bpm"
                    normal_str="60~100"
                    requireView().findViewById<TextView>(R.id.tv_unit).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit1).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit2).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit3).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_name1).text="最慢心率"
                    requireView().findViewById<TextView>(R.id.tv_name2).text="最快心率"
                    requireView().findViewById<TextView>(R.id.tv_name3).text="平均心率"
                }
                "22"->{
                    // Axis labels become 100, 95, 90, 85, 80; like "23", this branch sets no
                    // normal band values.
                    mMaxY=100
                    mMinY=80
                    mStup=5
                    mUnit="%"
                    normal_str="95~100"
                    requireView().findViewById<TextView>(R.id.tv_unit).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit1).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit2).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit3).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_name1).text="最低血氧"
                    requireView().findViewById<TextView>(R.id.tv_name2).text="最高血氧"
                    requireView().findViewById<TextView>(R.id.tv_name3).text="平均血氧"
                }
                "resp_rate"->{
                    // Axis labels become 40, 32, 24, 16, 8, 0.
                    mMaxY=40
                    mMinY=0
                    mStup=8
                    mNormalMaxValue=30
                    mNormalMinValue=12
                    mUnit="bpm"
                    normal_str="12~30"
                    requireView().findViewById<TextView>(R.id.tv_unit).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit1).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit2).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_unit3).text=mUnit
                    requireView().findViewById<TextView>(R.id.tv_name1).text="最慢呼吸率"
                    requireView().findViewById<TextView>(R.id.tv_name2).text="最快呼吸率"
                    requireView().findViewById<TextView>(R.id.tv_name3).text="平均呼吸率"
                }
            }
        requireView().findViewById<TextView>(R.id.tv_cunt_1).text=normal_str
        requireView().findViewById<TextView>(R.id.tv_str_name).text=str_name
        // Heart rate requests the "hr_full" series and is answered through getDataResult2. Other
        // types pass mType itself, which must be non-null here.
        if(mType=="17"){
            presenter.getJianKangDetaile2("hr_full",time_type,lastData,mUserId,mSerialNumber)
        }else{
            presenter.getJianKangDetaile(mType!!,time_type,lastData,mUserId,mSerialNumber)
        }
    }

    override fun initEvent(view: View) {
        requireView().findViewById<RelativeLayout>(R.id.image_left).setOnClickListener {
            // Moves one week back from lastData. lastData changes only when the new result
            // arrives, so a second tap before then requests the same week again.
            val time = TimeUtils.changeToTime(lastData,"yyyy-MM-dd", "yyyy-MM-dd", TimeUtils.ChangeTimeType.REDUCE,TimeUtils.DateType.WEEK)
            if(mType=="17"){
                presenter.getJianKangDetaile2("hr_full",time_type,time,mUserId,mSerialNumber)
            }else{
                presenter.getJianKangDetaile(mType!!,time_type,time,mUserId,mSerialNumber)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.image_right).setOnClickListener {
            // timeOK gives the days from lastData to today. A result of 0 or less means lastData
            // is today or later, so the forward arrow does nothing and the user cannot page past
            // the current week.
            val timeOk = timeOK(lastData!!)
            if(timeOk<=0){
                return@setOnClickListener
            }
            val time = TimeUtils.changeToTime(lastData,"yyyy-MM-dd", "yyyy-MM-dd", TimeUtils.ChangeTimeType.ADD,TimeUtils.DateType.WEEK)
            if(mType=="17"){
                presenter.getJianKangDetaile2("hr_full",time_type,time,mUserId,mSerialNumber)
            }else{
                presenter.getJianKangDetaile(mType!!,time_type,time,mUserId,mSerialNumber)
            }
        }
        // Selecting a bar replaces the normal-range caption with that day's range. Deselecting
        // restores the defaults from normal_str and str_name.
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setOnRangeBarItemClickListener { _, cur_day, y_from, y_to, isSelected ->
            if(isSelected){
                requireView().findViewById<TextView>(R.id.tv_day).text=cur_day
                requireView().findViewById<TextView>(R.id.tv_str_name).text="范围："
                if(mType=="23"||mType=="44")
                {
                    // Temperature types keep decimals through FormatUtil.formatFloat. Other types
                    // round to whole numbers, so a range of 58.4 to 72.6 shows as 58~73.
                    requireView().findViewById<TextView>(R.id.tv_cunt_1).text="${FormatUtil.formatFloat(y_from.toString())}~${FormatUtil.formatFloat(y_to.toString())}"
                }else{
                    requireView().findViewById<TextView>(R.id.tv_cunt_1).text="${Math.round(y_from)}~${Math.round(y_to)}"
                }
            }else{
                requireView().findViewById<TextView>(R.id.tv_day).text=""
                requireView().findViewById<TextView>(R.id.tv_cunt_1).text=normal_str
                requireView().findViewById<TextView>(R.id.tv_str_name).text=str_name
            }
        }
    }

    /**
     * Resets the caption and clears the selected day first, because a bar selection from the
     * previous week no longer applies, then rebuilds the chart and summary. requireView throws
     * when the view is gone, so this assumes the result arrives while the view still exists.
     */
    @SuppressLint("SetTextI18n")
    override fun getDataResult(list: List<JianKangDetailsEntity>) {
        requireView().findViewById<TextView>(R.id.tv_cunt_1).text=normal_str
        requireView().findViewById<TextView>(R.id.tv_str_name).text=str_name
        requireView().findViewById<TextView>(R.id.tv_day).text=""
        setBarCharData(list)
        getMaxOrMin(list)
        for (mutableEntry in list.indices){
            val entity=list[mutableEntry]
            // Takes the date part before "T". A timestamp without "T" makes indexOf return -1, and
            // substring then throws. For a one-entry list only startData changes, since index 0
            // never reaches the else branch.
            val substring = entity.timestamp.substring(0, entity.timestamp.indexOf("T"))
            if(mutableEntry==0) startData=substring
            else if(mutableEntry==list.size-1) lastData=substring
            if(entity.value!=null)
            {
                // time and type are filled only after the chart and summary were built from this
                // list, so neither of those reads them.
                entity.time=TimeUtils.parseWeekDate(substring)
                entity.type=mType
            }
        }
        // substring(5) drops the "yyyy-" prefix, so the range shows a full start date and an MM-dd
        // end date.
        requireView().findViewById<TextView>(R.id.tv_time).text="$startData ~ ${lastData?.substring(5)}"
    }

    /**
     * Same flow as getDataResult for the heart rate series, but it does not tag entries with time
     * and type.
     */
    @SuppressLint("SetTextI18n")
    override fun getDataResult2(list: List<JianKangDetailsNewEntity>) {
        requireView().findViewById<TextView>(R.id.tv_cunt_1).text=normal_str
        requireView().findViewById<TextView>(R.id.tv_str_name).text=str_name
        requireView().findViewById<TextView>(R.id.tv_day).text=""
        setBarCharData2(list)
        getMaxOrMin2(list)
        for (mutableEntry in list.indices){
            val substring = list[mutableEntry].timestamp.substring(0, list[mutableEntry].timestamp.indexOf("T"))
            if(mutableEntry==0) startData=substring
            else if(mutableEntry==list.size-1) lastData=substring
        }
        requireView().findViewById<TextView>(R.id.tv_time).text="$startData ~ ${lastData?.substring(5)}"
    }

    /**
     * Builds one bar per entry from maxHR and minHR. An entry missing either value gets a 0-to-0
     * bar flagged false.
     */
    private fun setBarCharData2(entity2: List<JianKangDetailsNewEntity>) {
        val values = ArrayList<MyBarChartData>()
        entity2.forEach {
            // The "+08:00" suffix is removed so the string matches the zone-less pattern before it
            // is cut down to yyyy-MM-dd.
            val timeStr = it.timestamp.replace("+08:00","")
            val times = TimeUtils.timeTypeChange(timeStr,"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            if (it.max != null && it.min !=null){
                if(it.max==it.min){
                    values.add(MyBarChartData(it.max!!.maxHR.toFloat(),it.min!!.minHR.toFloat(),times,true))
                }else values.add(MyBarChartData(it.max!!.maxHR.toFloat(),it.min!!.minHR.toFloat(),times,true))
            } else values.add(MyBarChartData(0f,0f,times,false))
        }
        val yLabel =ArrayList<Int>()
        // Kotlin requires a positive step here, so this loop depends on initData having set mStup
        // for the type.
        for (y in mMaxY downTo mMinY step mStup){
            yLabel.add(y)
        }
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setNormalValue(mNormalMaxValue,mNormalMinValue)
        setChartData(getXLable(),yLabel,values)
    }

    /**
     * Puts every max and every min into one list, so the week's lowest and highest values come
     * from both series. For example, maxHR 120 and 110 with minHR 60 and 58 give 58 and 120, and
     * meanHR 80 and 90 give 85. average() of an empty list is NaN and toInt() turns that into 0,
     * so the average field shows 0 when no entry has an average.
     */
    @SuppressLint("SetTextI18n")
    private fun getMaxOrMin2(entity2: List<JianKangDetailsNewEntity>) {
        val listEntity1 = mutableListOf<Int>()
        val listEntity2 = mutableListOf<Int>()
        entity2.forEach{
            val max = it.max
            val min = it.min
            val avg = it.avg
            if(max!=null) listEntity1.add(max.maxHR)
            if(min!=null) listEntity1.add(min.minHR)
            if(avg!=null) listEntity2.add(avg.meanHR)
        }
        val max = listEntity1.maxOrNull()
        val min = listEntity1.minOrNull()
        val avg = listEntity2.average().toInt()
        if(max!=null&&min!=null){
            requireView().findViewById<TextView>(R.id.tv_count1).text=min.toString()
            requireView().findViewById<TextView>(R.id.tv_count2).text=max.toString()
            requireView().findViewById<TextView>(R.id.tv_count3).text=avg.toString()
        }else{
            requireView().findViewById<TextView>(R.id.tv_count1).text="--"
            requireView().findViewById<TextView>(R.id.tv_count2).text="--"
            requireView().findViewById<TextView>(R.id.tv_count3).text="--"
        }
    }

    /**
     * A bar is drawn only when value is present. max and min are then dereferenced with !!, so
     * such entries must carry both.
     */
    private fun setBarCharData(entity: List<JianKangDetailsEntity>) {
        val values = ArrayList<MyBarChartData>()
        entity.forEach{
            val timeStr = it.timestamp.replace("+08:00","")
            val times = TimeUtils.timeTypeChange(timeStr,"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
            if (it.value!=null){
                if(it.max==it.min){
                    values.add(MyBarChartData(it.max!!.toFloat(),it.min!!.toFloat(),times,true))
                }else values.add(MyBarChartData(it.max!!.toFloat(),it.min!!.toFloat(),times,true))
            }else values.add(MyBarChartData(0f,0f,times,false))

        }
        val yLabel =ArrayList<Int>()
        for (y in mMaxY downTo mMinY step mStup){
            yLabel.add(y)
        }
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setNormalValue(mNormalMaxValue,mNormalMinValue)
        setChartData(getXLable(),yLabel,values)
    }

    /**
     * Always returns seven labels, Monday to Sunday, however many entries the result had.
     */
    private fun getXLable(): List<String> {
        //时间轴文字
        val date = ArrayList<String>()
        date.add("周一")
        date.add("周二")
        date.add("周三")
        date.add("周四")
        date.add("周五")
        date.add("周六")
        date.add("周日")
        return date
    }

    /**
     * notifyDataSetChanged runs after the labels, values and color are set, so one redraw sees the
     * complete new state.
     */
    private fun setChartData(xLable: List<String>, yLable: List<Int>, values: java.util.ArrayList<MyBarChartData>) {
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setXYAxisLabels(xLable,yLable,time_type)
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setXAxisValues(values)
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).setBarColor(itemColor)
        requireView().findViewById<MyBarChartView>(R.id.bar_chart).notifyDataSetChanged()
    }

    /**
     * Same method as getMaxOrMin2, but over Double values. Temperature types go through
     * FormatUtil.formatFloat and other types are rounded. With no averages, average() gives NaN,
     * and Math.round turns that into 0.
     */
    @SuppressLint("SetTextI18n")
    private fun getMaxOrMin(data: List<JianKangDetailsEntity>) {
        val listEntity1 = mutableListOf<Double>()
        val listEntity2 = mutableListOf<Double>()
        data.forEach{
            val max = it.max
            val min = it.min
            val avg = it.avg
            if(max!=null) listEntity1.add(max)
            if(min!=null) listEntity1.add(min)
            if(avg!=null) listEntity2.add(avg)
        }
        val max = listEntity1.toDoubleArray().maxOrNull()
        val min = listEntity1.toDoubleArray().minOrNull()
        val avg = listEntity2.toDoubleArray().average()
        if(max!=null&&min!=null){
            if(mType=="44"||mType=="23")
            {
                requireView().findViewById<TextView>(R.id.tv_count1).text=FormatUtil.formatFloat(min.toString()).toString()
                requireView().findViewById<TextView>(R.id.tv_count2).text=FormatUtil.formatFloat(max.toString()).toString()
                requireView().findViewById<TextView>(R.id.tv_count3).text=FormatUtil.formatFloat(avg.toString()).toString()
            }else{
                requireView().findViewById<TextView>(R.id.tv_count1).text=Math.round(min).toString()
                requireView().findViewById<TextView>(R.id.tv_count2).text=Math.round(max).toString()
                requireView().findViewById<TextView>(R.id.tv_count3).text=Math.round(avg).toString()
            }
        }else{
            requireView().findViewById<TextView>(R.id.tv_count1).text="--"
            requireView().findViewById<TextView>(R.id.tv_count2).text="--"
            requireView().findViewById<TextView>(R.id.tv_count3).text="--"
        }
    }

    /**
     * 判断选中时间是否小于此刻
     */
    private fun timeOK(lastTime: String): Int
    {
        // getTimeSpan returns the first time minus the second in the given unit, so this is today
        // minus lastTime in days. If lastTime is three days ago the result is 3; if lastTime is
        // today the result is 0.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return com.blankj.utilcode.util.TimeUtils.getTimeSpan(TimeUtils.getCurrentTime("yyyy-MM-dd"),lastTime,simpleDateFormat,TimeConstants.DAY).toInt()
    }

}
