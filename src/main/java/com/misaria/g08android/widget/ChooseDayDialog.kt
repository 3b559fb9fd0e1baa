/*
 * A centered dialog that opens a calendar on a given date, marks the days of the shown month that
 * have readings, and passes the picked day to action as a "yyyy-MM-dd" string. The constructor
 * sets up the window and calls initView, which scrolls the calendar, limits its range, registers
 * the listeners and makes the first getdata request. Each response reaches setData, which turns
 * entries with a value into red day markers. When the user selects a day in a different year or
 * month, onCalendarSelect sends a new request and updates mYear and mMonth, which record the month
 * last requested.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.misaria.g08android.R
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.utils.TimeUtils
import com.en.httputil.helper.RxHelper
import com.en.httputil.helper.RxHttpObserver
import com.en.httputil.manager.HttpManager
import com.en.libcommon.dialog.BaseDialog
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.xx.baseuilibrary.util.MyToastUitils
import kotlinx.android.synthetic.main.dialog_choose_day.*

/**
 * 选择日期对话框，有数据的日期会被标记
 */
class ChooseDayDialog : BaseDialog, CalendarView.OnCalendarSelectListener, CalendarView.OnCalendarLongClickListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {
    // mYear and mMonth record the year and the 1-based month of the last request, and
    // onCalendarSelect compares the selected day against them to decide whether to fetch again.
    private var mYear: Int=0
    private var mMonth = 0
    // mType, mUserId and mSerialNumber are passed unchanged to every getJianKangDetaile request,
    // while mTime starts as the initial date and is later replaced by calendar.toString().
    private var mType:String
    private var mTime:String
    private var mUserId:String?
    private var mSerialNumber:String?
    var action:(String)->Unit
    constructor(context: Context,sensor_type : String,lastDay:String,userId:String?,serial_number:String?,action:(String)->Unit) : super(context){
        mType=sensor_type
        mTime=lastDay
        mUserId=userId
        mSerialNumber=serial_number
        this.action=action
        // The layout must be inflated before initView and the click handlers, because the
        // synthetic view references look up their views in this content.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_choose_day, null))
        window?.setGravity(Gravity.CENTER)
        val lp : WindowManager.LayoutParams? = window?.attributes
        lp?.width=WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes=lp
        setCancelable(true)
        initView(mTime)
        // If calendarLayout is collapsed, a tap on the header only expands it; if it is already
        // expanded, the tap opens year selection for mYear and leaves just "<year>年" in
        // tv_month_day.
        layou_center_time.setOnClickListener {
            if (!calendarLayout.isExpand) {
                calendarLayout.expand()
                return@setOnClickListener
            }
            calendarView.showYearSelectLayout(mYear)
            tv_year.visibility = View.GONE
            layou_center_time.visibility = View.GONE
            tv_month_day.text = "$mYear" + "年"
        }
        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_confirm.setOnClickListener {
            val calendar=calendarView.selectedCalendar
            // For example, year 2019, month 3, day 7 becomes "2019-03-07".
            this.action("${calendar.year}-${if(calendar.month<10) "0"+calendar.month else calendar.month}-${if(calendar.day<10)"0"+calendar.day else calendar.day}")
            dismiss()
        }

    }

    /**
     * 初始化日历显示
     */
    private fun initView(date: String) {
        //设置当前显示的时间
        val year = TimeUtils.getData(date, 1)
        // The month from getData gets +1 here and in setData, so it uses the same numbering as
        // calendarView and the mMonth comparison.
        val month = TimeUtils.getData(date, 2) + 1
        val day = TimeUtils.getData(date, 5)
        //跳转时间
        calendarView.scrollToCalendar(year, month, day)
        mYear = year
        mMonth = month
        // 设置日历范围
        calendarView.setRange(2018, 1, 1, calendarView.curYear, calendarView.curMonth, calendarView.curDay)
        tv_year.text = "${mYear}年"
        tv_month_day.text = month.toString() + "月" + day + "日 " + TimeUtils.parseWeekDate(date)
        tv_center_time.text = "${mYear}年${month}月"
        calendarView.setOnCalendarSelectListener(this)
        //滑动日历之间的监听
        calendarView.setOnYearChangeListener(this)
        calendarView.setOnCalendarLongClickListener(this, false)
        // The first request uses the original date string, so markers for the opening month appear
        // only after the response arrives.
        getdata(date)
    }

    /**
     * 设置标记数据
     */
    private fun setData(entity: List<JianKangDetailsEntity>?) {
        // A null response returns early and leaves the current markers unchanged.
        if(entity==null) return
        // Entries with a null value are dropped; for the others the date is the timestamp text
        // before "T", so "2019-03-07T08:00:00" gives "2019-03-07".
        val value = entity.map {
            if(it.value==null) return@map null
            val index=it.timestamp.indexOf("T")
            it.timestamp.substring(0,index)
        }.filter {
            it!=null
        }
        // If no entry has a value, setSchemeDate is not called.
        if (value.size <= 0) {
            return
        }
        val map = HashMap<String, Calendar>()
        val color = ContextCompat.getColor(context, R.color.colorRed)
        for (str in value) {
            // The scheme calendar is built twice with the same arguments: once for its toString()
            // key and once as the stored value.
            map[getSchemeCalendar(TimeUtils.getData(str, 1),
                    TimeUtils.getData(str, 2) + 1,
                    TimeUtils.getData(str, 5),
                    color, "").toString()
            ] = getSchemeCalendar(
                    TimeUtils.getData(str, 1)
                    , TimeUtils.getData(str, 2) + 1,
                    TimeUtils.getData(str, 5),
                    color, "")
        }
        calendarView.setSchemeDate(map)
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    // Runs for every selection and shows the month, the day and the weekday of the chosen day in
    // the header.
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        layou_center_time.visibility = View.VISIBLE
        tv_year.visibility = View.VISIBLE
        if (calendar==null){
            throw NullPointerException()
        }
        // yearChanged has to be computed before the next line overwrites mYear.
        val yearChanged = mYear != calendar.year
        mYear = calendar.year
        val dateTime="$mYear-${if(calendar.month<10) "0"+calendar.month else calendar.month}-${if(calendar.day<10) "0"+calendar.day else calendar.day}"
        tv_month_day.text = calendar.month.toString() + "月" + calendar.day + "日 " + TimeUtils.parseWeekDate(dateTime)
        tv_year.text = calendar.year.toString() + "年"
        tv_center_time.text = "$mYear" + "年" + calendar.month + "月"
        mTime=calendar.toString()
        // Data is reloaded only when the year or month changes. mMonth is updated after the request
        // is sent.
        if(yearChanged || mMonth!=calendar.month){
            // For example, choosing 7 March 2019 while February is loaded requests "2019-03-07"
            // and then sets mMonth to 3.
            getdata(dateTime)
            mMonth=calendar.month
        }
    }

    override fun onCalendarLongClick(calendar: Calendar?) {}

    override fun onCalendarLongClickOutOfRange(calendar: Calendar?) {}

    // While the user scrolls through years, tv_month_day shows only the year number.
    override fun onYearChange(year: Int) {
        tv_month_day.text = year.toString()
    }

    override fun onMonthChange(year: Int, month: Int) {}

    /**
     * 日历信息
     *
     * @param year   年
     * @param month  月
     * @param day    日
     * @param color  标记的颜色
     * @param scheme 标记的内容
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, scheme: String): Calendar {
        // Builds a standalone Calendar whose marker colour and text are set per day, for use as a
        // setSchemeDate entry.
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = scheme
        return calendar
    }

    // Requests "month" data around lastDay; the observer hands the list to setData and shows
    // progressBar while the request is loading.
    private fun getdata(lastDay:String){
        HttpManager.getInstance().createApi(JianKangApi::class.java)
                .getJianKangDetaile(mType,"month",lastDay,mUserId,mSerialNumber)
                .compose(RxHelper.io_main())
                .subscribe(object : RxHttpObserver<List<JianKangDetailsEntity>>(){
                    override fun onCompleted(msg: String?, entity: List<JianKangDetailsEntity>?) {
                        setData(entity)
                    }

                    // After an error, progressBar is hidden and the message is shown as a toast,
                    // and the current markers are kept.
                    override fun onError(error: String?, code: String?) {
                        progressBar.visibility = View.GONE
                        MyToastUitils.show(context,error,2)
                    }

                    override fun onLoadingStart() {
                        progressBar.visibility = View.VISIBLE
                    }

                    override fun onLoadingFinish() {
                       progressBar.visibility = View.GONE
                    }
                })
    }
}
