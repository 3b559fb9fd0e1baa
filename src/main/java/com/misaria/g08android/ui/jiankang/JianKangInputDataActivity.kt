/*
 * Lets the user record health readings by hand for one chosen family member, and lets them switch
 * to a view of past records grouped by type. Each value picker writes its result as text into a
 * field, sets isChange and enables the submit button. commit() reads those text fields back,
 * parses them into a JianKangInputEntity and hands it to the presenter. The presenter reports back
 * through the view callbacks (getAllMembersResult, getInputDataListResult, inputResult). Which
 * mode is showing is never stored in a field: it is read from the title text and from whether
 * tv_right is visible.
 */
package com.misaria.g08android.ui.jiankang

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnMoreItemPickListener
import cn.addapp.pickers.picker.DatePicker
import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.picker.SinglePicker

import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.VibrateUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.InputJianKangDataTypeAdapter
import com.misaria.g08android.adapter.JiankangUserAdapter
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JianKangInputDataListEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangInputPresenter
import com.misaria.g08android.utils.MqttUtils
import com.misaria.g08android.utils.TimeUtils.hourMinuteWheels
import com.misaria.g08android.widget.ChooseXueyaDialog
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.SingleBntDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 手动录入数据
 */
class JianKangInputDataActivity :
  BaseMvpActivity<JianKangContracts.JiankangInputModel, JianKangContracts.JiankangInputView, JianKangContracts.JiankangInputPresenter>(),
  JianKangContracts.JiankangInputView {
  /**
   * Backs the horizontal avatar strip in rv_data; clicking an item sets mMembers and mID, which
   * every save and list query uses.
   */
  private val mUserAdapter: JiankangUserAdapter by lazy { JiankangUserAdapter() }
  /**
   * Two-column grid of record types that is only visible in record mode; it is filled by
   * getInputDataListResult.
   */
  private val mTypeInputAdapter: InputJianKangDataTypeAdapter by lazy { InputJianKangDataTypeAdapter() }
  /**
   * Selected member. It is set by an avatar click, by setMembers when exactly one member exists,
   * or by the record button's fallback to item 0.
   */
  var mMembers: FamilyAddMemberEntity.Members? = null
  /**
   * Member id sent with a save and with list queries; while it is empty, commit() shows dialog1
   * instead of saving.
   */
  var mID: String? = null
  private var REQUEST_CODE = 10001
  /**
   * Only the value pickers (blood pressure, single-column, temperature, blood sugar) set this to
   * true; picking a date or time does not. It is cleared after a successful save and gates both
   * the unsaved-data prompt in onBack and commit's "at least one value" check.
   */
  private var isChange = false// 是数据是否有改变
  /**
   * mNowTime holds the current HH:mm and mNowDay the current date text; setTime and every time
   * pick refresh both.
   */
  private var mNowTime: String? = null
  private var mNowDay: String? = null
  // 确认弹框
  private val dialog: CommonDialog by lazy {
    // Callback value 1 (save) runs commit(); any other value closes the screen. If commit() stops
    // at a check, only a toast appears and the screen stays open.
    CommonDialog(
      mContext,
      false,
      "保存确认",
      "检测到您刚才填写完数据后未保存，是否进行保存？", "取消", "保存",
      {
        if (it == 1) {
          commit()
        } else {
          finish()
        }
      }
    )
  }
  /**
   * Shown by commit() when no member is selected; its button callback does nothing beyond closing.
   */
  private val dialog1: SingleBntDialog by lazy {
    SingleBntDialog(
      mContext, "提示", "请点击列表中的头像，选择需要记录健康数据的人后，再保存。",
      "知道了"
    ) {}
  }

  /**
   * Runs while the activity is being constructed, before initView, so it only registers listeners;
   * views are looked up when a click happens, not here.
   */
  init {
    mUserAdapter.setOnItemClickListener { adapter, view, position ->
      mUserAdapter.checkItem(position)
      VibrateUtils.vibrate(35)
      mMembers = adapter.getItem(position) as FamilyAddMemberEntity.Members
      mID = mMembers?.id
      // A hidden tv_right means record mode is showing, so the type list is reloaded for the newly
      // picked member; in input mode only the selection changes.
      val rightTv = findViewById<TextView>(R.id.tv_right)
      if (rightTv.visibility == View.GONE) {
        presenter.getInputDataList(mID!!)
      }
    }

    // Opens the per-type record list for the selected member; a RESULT_OK return with REQUEST_CODE
    // reloads the type list in onActivityResult.
    mTypeInputAdapter.setOnItemClickListener { adapter, view, position ->
      val itemEntity = adapter.getItem(position) as JianKangInputDataListEntity
      val intent = Intent(mContext, JiankangInputDataListActivity::class.java)
      intent.putExtra("mMembers", mMembers as Serializable?)
      intent.putExtra("sensor_type", itemEntity.sensorType)
      startActivityForResult(intent, REQUEST_CODE)
    }
  }

  override fun createPresenter(): JianKangContracts.JiankangInputPresenter =
    JianKangInputPresenter()

  override fun initView() {
    super.initView()
    val titleTv = findViewById<TextView>(R.id.tv_tab_title)
    // 手动录入
    titleTv.text = "手动录入"
    BarUtils.setStatusBarColor(this@JianKangInputDataActivity, 0)

    // 查看记录
    val rightTv = findViewById<TextView>(R.id.tv_right)
    rightTv.text = "查看记录"
    rightTv.visibility = View.VISIBLE
    val dontClickBnt = findViewById<Button>(R.id.bnt_commit)
    dontClickBnt.setBackgroundResource(R.drawable.app_btn_bg_gray)
    // 状态栏文字颜色
    if (MyUtils.getDarkModeStatus(mContext)) {
      BarUtils.setStatusBarLightMode(this@JianKangInputDataActivity, false)
    } else {
      BarUtils.setStatusBarLightMode(this@JianKangInputDataActivity, true)
    }
    // 状态栏占位布局的大小设置
    findViewById<View>(R.id.view_status_bar).setWidthHeight(
      findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight()
    )
    // The submit button stays disabled until a picker records a value; setCommitEnabled(true)
    // runs in every picker callback.
    setCommitEnabled(false)
    // A one-span grid laid out horizontally gives a single scrolling row of avatars.
    val layoutManager = GridLayoutManager(mContext, 1)
    layoutManager.orientation = GridLayoutManager.HORIZONTAL
    findViewById<RecyclerView>(R.id.rv_data).layoutManager = layoutManager
    mUserAdapter.setHasStableIds(true)
    mUserAdapter.bindToRecyclerView(findViewById(R.id.rv_data))

    // Record types are shown two per row.
    findViewById<RecyclerView>(R.id.rv_type).layoutManager = GridLayoutManager(mContext, 2)
    mTypeInputAdapter.bindToRecyclerView(findViewById(R.id.rv_type))
  }
  /**
   * Running sum of horizontal scroll deltas from the avatar strip, used to place the scroll
   * indicator.
   */
  private var endX = 0f

  override fun initData() {
    // Fills the date and time fields with now before the member request goes out.
    setTime()
    presenter.getAllMembers(true, null)
  }

  override fun initEvent() {

    // 返回
    findViewById<ImageView>(R.id.iv_back).setOnClickListener {
      onBack()
    }

    // 提交数据
    findViewById<Button>(R.id.bnt_commit).setOnClickListener { commit() }
    // 查看记录
    findViewById<TextView>(R.id.tv_right).setOnClickListener {
      // 没有选择人
      if (TextUtils.isEmpty(mID)) {
        // With nobody chosen, the stored user id and the first avatar become the selection so the
        // record view has an id to query.
        mID = SpConstant.getUserID()
        mUserAdapter.checkItem(0)
        mMembers = mUserAdapter.getItem(0)
      }
      showType(true)
    }
    // 选择日期
    findViewById<LinearLayout>(R.id.layou_day).setOnClickListener { showDataDialog() }
    // 选择时间
    findViewById<LinearLayout>(R.id.layou_time).setOnClickListener {
      showTime()
    }
    // 选择血压
    findViewById<LinearLayout>(R.id.layou_xueya).setOnClickListener { showXueYaDialog() }
    // 心率
    findViewById<LinearLayout>(R.id.layou_xinlv).setOnClickListener { showSingeDialog("17") }
    // 血氧
    findViewById<LinearLayout>(R.id.layou_xueyang).setOnClickListener { showSingeDialog("22") }
    // 体温
    findViewById<LinearLayout>(R.id.layou_tiwen).setOnClickListener { showTemperatureDialog() }
    // 血糖
    findViewById<LinearLayout>(R.id.layou_xuetang).setOnClickListener { showXueTangDialog() }
    //呼吸率
    findViewById<LinearLayout>(R.id.layou_huxilv).setOnClickListener {
      showSingeDialog("resp_rate")
    }

    findViewById<RecyclerView>(R.id.rv_data).addOnScrollListener(object :
      RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Furthest scroll distance used as the denominator: content width plus a density-scaled
        // margin minus screen width. For example, range 1500, density 3 and width 1080 give 1500 +
        // 30 + 5 − 1080 = 455.
        val maxX =
          findViewById<RecyclerView>(R.id.rv_data).computeHorizontalScrollRange() + ScreenUtils.getScreenDensity() * 10 + 5 - ScreenUtils.getScreenWidth()
        endX += dx
        // Fraction of the strip scrolled (0 at start, about 1 at the end); it moves
        // view_slip_front across the free width of its parent.
        val xLua = endX / maxX
        findViewById<View>(R.id.view_slip_front).translationX =
          ((findViewById<View>(R.id.view_slip_front).parent as ViewGroup).width - findViewById<View>(
            R.id.view_slip_front
          ).getWidth()) * xLua
      }
    })
  }

  /**
   * Holds the time picker built by the latest showTime call.
   */
  private var pvTime: TimePickerView? = null


  /**
   * 初始化时间
   */
  private fun setTime() {
    // Splits a "date time" string at its last space; the substring that ends at length − 3 drops
    // ":ss". For example, "… 10:10:21" gives mNowTime "10:10", and the part before the space
    // becomes mNowDay.
    val nowData = TimeUtils.getNowString()
    val index = nowData.lastIndexOf(" ")
    mNowTime = nowData.substring(index, nowData.length - 3)
    mNowTime = mNowTime!!.trim()
    mNowDay = nowData.substring(0, index)
    mNowDay = mNowDay!!.trim()
    findViewById<TextView>(R.id.tv_day).text = mNowDay
    findViewById<TextView>(R.id.tv_time).text = mNowTime
  }

  /**
   * 显示输入还是选择数据 true 选择
   */
  private fun showType(iss: Boolean) {
    // true switches to record mode and queries the type list for mID; false restores the input
    // form and the "查看记录" button that onBack and the avatar click use as a mode flag.
    if (iss) {
      findViewById<TextView>(R.id.tv_tab_title).text = "指标记录"
      // 选择类型
      findViewById<RecyclerView>(R.id.rv_type).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.layou_input).visibility = View.GONE
      findViewById<TextView>(R.id.tv_right).visibility = View.GONE

      findViewById<TextView>(R.id.tv_hint).text = "请点击头像选择需要查看健康数据的成员"
      presenter.getInputDataList(mID!!)
    } else {
      findViewById<TextView>(R.id.tv_tab_title).text = "手动录入"
      // 输入数据
      findViewById<LinearLayout>(R.id.layou_input).visibility = View.VISIBLE
      findViewById<RecyclerView>(R.id.rv_type).visibility = View.GONE
      findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
      findViewById<TextView>(R.id.tv_hint).text = "请点击头像选择需要记录健康数据的成员"
    }
  }

  /**
   * 显示选择血压
   */
  private fun showXueYaDialog() {
    // Splits the shown "a/b" text at the first slash, so "120/80" preselects "120" and "80"; an
    // empty field passes nulls.
    var shuName: String? = null
    var szName: String? = null
    val xueyaTv = findViewById<TextView>(R.id.tv_xueya)
    val xueya = xueyaTv.text.toString()
    if (!TextUtils.isEmpty(xueya)) {
      var index = xueya.indexOf("/")
      shuName = xueya.substring(0, index)
      index = xueya.indexOf("/") + 1
      szName = xueya.substring(index, xueya.length)

    }
    val siDialog = ChooseXueyaDialog(
      mContext, shuName, szName
    ) { name, age ->
      isChange = true
      setCommitEnabled(true)
      // Stores the result as "name/age", the same slash form that this method and commit() split
      // on.
      findViewById<TextView>(R.id.tv_xueya).text = "$name/$age"
    }
    siDialog.show()
  }

  private fun showTime() {
    val time = Calendar.getInstance()
    val calendar = Calendar.getInstance()
    calendar.set(2020, 1, 1, 1, 1)
    val calendar1 = Calendar.getInstance()
    // The picker is rebuilt on every open so its range stays current. The lower bound of the range
    // is fixed and the upper bound is the moment of the open.
    val pickerView = TimePickerView.Builder(mContext,
      object : TimePickerView.OnTimeSelectListener {
        override fun onTimeSelect(date: Date?, v: View?) {
          val times = TimeUtils.date2String(date)
          // date2String ends in "HH:mm:ss", so the slice from length − 8 to length − 3 keeps
          // "HH:mm", e.g. "09:05".
          val time = times.substring(times.length - 8, times.length - 3)
          val nowTime = findViewById<TextView>(R.id.tv_day).text.toString()
          val nowData = TimeUtils.getNowString()
          val nowIndex = nowData.lastIndexOf(" ")
          mNowTime = nowData.substring(nowIndex, nowData.length - 3).trim()
          mNowDay = nowData.substring(0, nowIndex).trim()
          // Compares the chosen date in tv_day with today's date just re-read; only a same-day
          // pick is checked against the current time.
          if (mNowDay == nowTime) { // 时间范围不能超过当天
            // When isTimeRight returns true the picked time is rejected and the field goes back
            // to the current time.
            if (!MqttUtils.isTimeRight(mNowTime, time)) {
              findViewById<TextView>(R.id.tv_time).text = time
            } else {
              findViewById<TextView>(R.id.tv_time).text = mNowTime
              showToast("时间无效，不能超过当前时间", 1)
            }
          } else {
            // For any earlier day, every hour and minute is accepted as picked.
            findViewById<TextView>(R.id.tv_time).text = time
          }
        }
      })
      .setType(hourMinuteWheels)
      .setLabel("", "", "", "时", "分", "")
      .isCenterLabel(false)
      .setDividerColor(
        ContextCompat.getColor(
          mContext,
          R.color.numberPicker_lin
        )
      )
      .setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorBlack))
      .setTitleText(
        "测量时间"
      )
      .setTitleSize(14)
      .setTextColorOut(ContextCompat.getColor(mContext, R.color.colorGray))
      .setContentSize(20)
      .setDate(time)
      .setCancelColor(ContextCompat.getColor(mContext, R.color.colorBlack))
      .setSubmitColor(
        ContextCompat.getColor(
          mContext,
          R.color.main_color
        )
      )
      .setSubCalSize(14)
      .setLineSpacingMultiplier(10f)
      .setTextXOffset(-10, 0, 10, 0, 0, 0)
      .setRangDate(calendar, calendar1)
      .setDecorView(null)
      .build()
    pvTime = pickerView
    if (pvTime != null) {
      pvTime!!.show()
    }
  }

  // 是否可点击
// true 可点击。false 禁止
  private fun setCommitEnabled(enabled: Boolean) {
    // Enabled state and background are always switched together, so a gray button is never
    // clickable.
    if (enabled) {
      findViewById<Button>(R.id.bnt_commit).isEnabled = true
      findViewById<Button>(R.id.bnt_commit).setBackgroundResource(R.drawable.app_btn_bg)
    } else {
      findViewById<Button>(R.id.bnt_commit).isEnabled = false
      findViewById<Button>(R.id.bnt_commit).setBackgroundResource(R.drawable.app_btn_bg_gray)
    }
  }

  /**
   * 显示心率，血氧，呼吸率选择
   */
  private fun showSingeDialog(dialogType: String) {
    // The key picks the value list: "17" gives 20..220, "22" gives 80..100 and "resp_rate" gives
    // 1..30. Any other key leaves the list empty.
    val lianData: MutableList<String> = ArrayList()
    when (dialogType) {
      "17" -> { // 心率
        for (i in 20..220) {
          lianData.add(i.toString())
        }
      }
      "22" -> { // 血氧  80-100 之间
        for (i in 80..100) {
          lianData.add(i.toString())
        }
      }
      "resp_rate" -> { // 呼吸率
        for (i in 1..30) {
          lianData.add(i.toString())
        }
      }
    }
    val picker = SinglePicker<String>(this, lianData)
    picker.setCanLoop(false)
    picker.lineVisible = true
    picker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))
    picker.textSize = 20
    picker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))
    picker.setOuterLabelEnable(true)
    picker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
    picker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))

    // Preselects the current field value, or a default (75, 97 or 12) when the field is empty. The
    // index comes from indexOf on the same list, so it relies on the text matching an entry.
    when (dialogType) {
      "17" -> {
        val xinlv = findViewById<TextView>(R.id.tv_xinlv).text.toString()
        if (TextUtils.isEmpty(xinlv)) {
          picker.selectedIndex = lianData.indexOf("75")
        } else {
          picker.selectedIndex = lianData.indexOf(xinlv)
        }
        picker.setTitleText("心率(bpm)")
      }
      "22" -> {// 血氧
        val xueyang = findViewById<TextView>(R.id.tv_xueyang).text.toString()
        if (TextUtils.isEmpty(xueyang)) {
          picker.selectedIndex = lianData.indexOf("97")
        } else {
          picker.selectedIndex = lianData.indexOf(xueyang)
        }
        picker.setTitleText("血氧(%)")
      }
      "resp_rate" -> { // 呼吸率
        val huxilv = findViewById<TextView>(R.id.tv_huxilv).text.toString()
        if (TextUtils.isEmpty(huxilv)) {
          picker.selectedIndex = lianData.indexOf("12")
        } else {
          picker.selectedIndex = lianData.indexOf(huxilv)
        }
        picker.setTitleText("呼吸率(bpm)")
      }
    }

    picker.setOnItemPickListener(object : OnItemPickListener<String?> {
      override fun onItemPicked(index: Int, items: String?) {
        // The picked string is written as-is into the field for the same key.
        setCommitEnabled(true)
        isChange = true
        when (dialogType) {
          "17" -> {
            findViewById<TextView>(R.id.tv_xinlv).text = items
          }
          "22" -> {// 血氧
            findViewById<TextView>(R.id.tv_xueyang).text = items
          }
          "resp_rate" -> { // 呼吸率
            findViewById<TextView>(R.id.tv_huxilv).text = items
          }
        }

      }
    })
    picker.show()
  }

  /**
   * 显示日期
   */
  private fun showDataDialog() {
    // Reads tv_day by fixed offsets 0–4, 5–7 and 8–10, which assumes "yyyy-MM-dd". An empty field
    // starts the picker at 1990-1-1.
    val day = findViewById<TextView>(R.id.tv_day).text
    // Date时间
    var yearSelect: Int? = 1990
    var monthSelect: Int? = 1
    var dayOfMonthSelect: Int? = 1
    if (!TextUtils.isEmpty(day)) {
      val year = day.subSequence(0, 4).toString()
      yearSelect = year.trim().toInt()
      val month = day.subSequence(5, 7).toString()
      monthSelect = month.trim().toInt()
      val dayOfMonth = day.subSequence(8, 10).toString()
      dayOfMonthSelect = dayOfMonth.trim().toInt()
    }

    // Today's date is the upper bound; one is added to Calendar.MONTH because it counts from zero.
    val maxYear = Calendar.getInstance()[Calendar.YEAR]
    val maxMonth = Calendar.getInstance()[Calendar.MONTH] + 1
    val maxDay = Calendar.getInstance()[Calendar.DATE]
    val picker = DatePicker(this)
    picker.setCanLoop(false)
    picker.topPadding = 15
    picker.setRangeStart(
      1920,
      1,
      1
    )
    picker.setRangeEnd(maxYear, maxMonth, maxDay)
    picker.setSelectedItem(yearSelect!!, monthSelect!!, dayOfMonthSelect!!)
    picker.setWeightEnable(true)
    picker.setTitleText("选择日期")
    picker.lineVisible = true
    picker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))
    picker.textSize = 20
    picker.setLabel("-", "-", null, null, null)
    picker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))
    picker.setOuterLabelEnable(true)
    picker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
    picker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
    picker.setOnDatePickListener(object :
      DatePicker.OnYearMonthDayPickListener() {
      override fun onDatePicked(year: String?, month: String?, day: String?) {
        // Clears the time so the user must pick it again; commit() refuses an empty time, and the
        // new pick is then checked against the newly chosen day.
        findViewById<TextView>(R.id.tv_day).text = "$year-$month-$day"
        findViewById<TextView>(R.id.tv_time).text = null

      }
    })
    picker.setOnWheelListener(object : DatePicker.OnWheelListener {
      // Wheeling to the current year jumps to today; wheeling to any other year jumps to 31
      // December of that year.
      override fun onYearWheeled(index: Int, year: String?) {
        val yearCount = year?.toInt()
        if (yearCount == maxYear) {
          // 当前年份最多只能选到今天
          picker.setSelectedItem(maxYear, maxMonth, maxDay)
        } else {
          // 年份时间发生变化
          picker.setSelectedItem(yearCount!!, 12, 31)
        }
      }

      override fun onMonthWheeled(index: Int, month: String?) {}
      override fun onDayWheeled(index: Int, day: String?) {}
    })
    picker.show()
  }

  /**
   * 显示体温选择
   */
  private fun showTemperatureDialog() {// 1、传初先要的数据
    // Two columns, whole degrees 34..42 and one decimal digit 0..9, so readings run from 34.0 to
    // 42.9.
    val dataProvider: LinkagePicker.DataProvider = object : LinkagePicker.DataProvider {
      // 页签一数据
      override fun provideFirstData(): MutableList<String> {
        return getFirstData("23")
      }

      override fun provideSecondData(firstIndex: Int): MutableList<String>? {
        return getSecondData()
      }

      //返回只有两个 Data,则不需要实现此方法
      override fun provideThirdData(firstIndex: Int, secondIndex: Int): MutableList<String>? {
        return null
      }

      override fun isOnlyTwo(): Boolean {
        return true;
      }

    }
    val linkagePicker = LinkagePicker(this, dataProvider)  // 1、传初先要的数据
    linkagePicker.setCanLoop(false)
    linkagePicker.setLabel(".", "") // 2、单位

    var first: String? = null
    var second: String? = null

    val string = findViewById<TextView>(R.id.tv_tiwen).text.toString()
    // An empty field preselects 36.0; otherwise the text is split at its dot, so "36.5" gives "36"
    // and "5".
    if (TextUtils.isEmpty(string)) { // 36.0
      first = "36"
      second = "0"
    } else {
      val index = string.indexOf(".")
      first = string.substring(0, index)
      second = string.substring(index + 1)
    }
    linkagePicker.setTitleText("体温(℃)") // 3、标题
    // Looks up positions in fresh copies of the same lists the provider returns, so the indices
    // match the columns.
    val firstIndex = getFirstData("23").indexOf(first!!)
    val secondIndex = getSecondData().indexOf(second!!)
    linkagePicker.setSelectedIndex(firstIndex, secondIndex)// 4、默认选中项
    linkagePicker.lineVisible = true // 5、分割线
    linkagePicker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))
    linkagePicker.textSize = 20 // 6、字体大小
    linkagePicker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))
    linkagePicker.setOuterLabelEnable(true)
    linkagePicker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
    linkagePicker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
    linkagePicker.setOnMoreItemPickListener(object : OnMoreItemPickListener<Any?> {
      override fun onItemPicked(s1: Any?, s2: Any?, s3: Any?) {
        isChange = true
        setCommitEnabled(true)
        // Joins the two columns with a dot, e.g. "36" and "5" become "36.5".
        findViewById<TextView>(R.id.tv_tiwen).text = "$s1.$s2"
      }
    })
    linkagePicker.show()
  }

  /**
   * 显示血糖选择
   */
  private fun showXueTangDialog() {// 1、传初先要的数据
    // Three columns: meal label (getFirstData("21")), whole part 2..33 and one decimal digit 0..9.
    val dataProvider: LinkagePicker.DataProvider = object : LinkagePicker.DataProvider {
      // 页签一数据
      override fun provideFirstData(): MutableList<String> {
        return getFirstData("21")
      }

      override fun provideSecondData(firstIndex: Int): MutableList<String>? {
        return getXueTangSecondData()
      }

      override fun provideThirdData(firstIndex: Int, secondIndex: Int): MutableList<String>? {
        return getSecondData()
      }

      override fun isOnlyTwo(): Boolean {
        return false
      }

    }
    val linkagePicker = LinkagePicker(this, dataProvider)  // 1、传初先要的数据
    linkagePicker.setCanLoop(false)
    linkagePicker.setWeightEnable(true)
    linkagePicker.setColumnWeight(0.4F, 0.3F, 0.3F)
    linkagePicker.setLabel(" ", " . ", " ") // 2、单位


    var second: String? = null
    var third: String? = null
    // Parses text of the form "label whole.digit". "空腹 2.8" (label 2 chars plus a space) gives
    // whole = substring(3, 4) = "2" and digit "8"; "饭后1小时 12.5" (label 5 chars plus a space) gives
    // substring(6, 8) = "12" and "5". An empty field preselects 空腹 2.8.
    var string = findViewById<TextView>(R.id.tv_xuetang).text.toString()
    if (TextUtils.isEmpty(string)) { // 空腹 2.8
      string = "空腹"
      second = "2"
      third = "8"
    } else {
      val index = string.length
      if (string.contains("空腹")) { // 空腹
        second = string.substring(3, index - 2)
      } else { // 饭后1小时 / 饭后2小时
        second = string.substring(6, index - 2)
      }
      third = string.substring(index - 1)
    }
    var end: Int
    // Maps the label to its row in getFirstData("21"): 空腹 → 0, 饭后1小时 → 1, anything else → 2.
    end = if (string.contains("空腹")) {
      0
    } else {
      if (string.contains("饭后1小时")) {
        1
      } else {
        2
      }
    }
    val firstIndex = end
    val secondIndex = getXueTangSecondData().indexOf(second)
    val thirdIndex = getSecondData().indexOf(third)
    linkagePicker.setTitleText("血糖(mmol/L)") // 3、标题
    linkagePicker.setSelectedIndex(
      firstIndex,
      secondIndex,
      thirdIndex
    )// 4、默认选中项
    linkagePicker.lineVisible = true // 5、分割线
    linkagePicker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))
    linkagePicker.textSize = 20 // 6、字体大小
    linkagePicker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))
    linkagePicker.setOuterLabelEnable(true)
    linkagePicker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
    linkagePicker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
    linkagePicker.setOnMoreItemPickListener(object : OnMoreItemPickListener<Any?> {
      override fun onItemPicked(s1: Any?, s2: Any?, s3: Any?) {
        isChange = true
        setCommitEnabled(true)
        // Pins the two ends of the range: a whole part of 33 always saves as 33.0 and 2 always as
        // 2.8. Every other pick uses the chosen digit, so values span 2.8 to 33.0.
        if (s2.toString() == "33") {
          findViewById<TextView>(R.id.tv_xuetang).text = "$s1 $s2.0"
        } else if (s2.toString() == "2") {
          findViewById<TextView>(R.id.tv_xuetang).text = "$s1 $s2.8"
        } else {
          findViewById<TextView>(R.id.tv_xuetang).text = "$s1 $s2.$s3"
        }

      }
    })
    linkagePicker.show()
  }

  /**
   * Builds the first-column list for a key: three meal labels for "21", 34..42 for "23", 1..30 for
   * "resp_rate", and an empty list otherwise.
   */
  private fun getFirstData(type: String): MutableList<String> {
    val provinces: MutableList<String> =
      ArrayList()
    when (type) {
      "21" -> { // 血糖
        provinces.add("空腹")
        provinces.add("饭后1小时")
        provinces.add("饭后2小时")
      }
      "23" -> { // 体温 34-42
        for (i in 34..42) {
          provinces.add(i.toString())
        }
      }
      "resp_rate" -> { // 呼吸率
        for (i in 1..30) {
          provinces.add(i.toString())
        }
      }
    }
    return provinces
  }

  /**
   * Single decimal digits 0..9; this list feeds the temperature and blood sugar decimal columns.
   */
  private fun getSecondData(): MutableList<String> {
    val cities: MutableList<String> =
      ArrayList()
    for (i in 0..9) {
      cities.add(i.toString())
    }
    return cities
  }

  /**
   * 得到血糖区间
   */
  private fun getXueTangSecondData(): MutableList<String> {
    // Whole-number part of blood sugar, 2 to 33 inclusive (32 entries).
    val cities: MutableList<String> =
      ArrayList()
    for (i in 2..33) {
      cities.add(i.toString())
    }
    return cities
  }

  /**
   * Checks run in order: member chosen, time set, at least one value picked. Only then is each
   * non-empty field copied into the entity; empty fields are left unset.
   */
  fun commit() {
    // 1. 时间
    val day = findViewById<TextView>(R.id.tv_day).text.toString() // 输入的日期
    val time = findViewById<TextView>(R.id.tv_time).text.toString() // 输入的时间
    val xueya = findViewById<TextView>(R.id.tv_xueya).text.toString() // 输入的血压
    val xinlv = findViewById<TextView>(R.id.tv_xinlv).text.toString() // 输入的心率
    val xueyang = findViewById<TextView>(R.id.tv_xueyang).text.toString() // 输入的血氧
    val tiwen = findViewById<TextView>(R.id.tv_tiwen).text.toString() // 输入的体温
    val huxilv = findViewById<TextView>(R.id.tv_huxilv).text.toString() // 输入的呼吸率
    val xuetang = findViewById<TextView>(R.id.tv_xuetang).text.toString() // 输入的血糖
    // 2.uid
    if (TextUtils.isEmpty(mID)) {
      dialog1.show()
      return
    }
    //3.时间
    if (TextUtils.isEmpty(time)) {
      showToast("请选择测量时间", 1)
      return
    }
    if (!isChange) {
      showToast("请填写至少一项健康数据",1)
      return
    }
    val entity = JianKangInputEntity()
    // Splits at the first slash: the part before it is stored as systolic and the part after it as
    // diastolic.
    if (!TextUtils.isEmpty(xueya)) {
      var shuName: String?
      var szName: String?
      val index = xueya.indexOf("/")
      shuName = xueya.substring(0, index)
      val index1 = xueya.indexOf("/") + 1
      szName = xueya.substring(index1, xueya.length)
      entity.setSystolic(shuName)
      entity.setDiastolic(szName)
    }
    if (!TextUtils.isEmpty(xinlv)) {
      entity.setHeart_rate(xinlv)
    }
    if (!TextUtils.isEmpty(xueyang)) {
      entity.setSpo2(xueyang)
    }
    if (!TextUtils.isEmpty(tiwen)) {
      entity.setTemperature(tiwen)
    }
    if (!TextUtils.isEmpty(huxilv)) {
      entity.setRespiration(huxilv)
    }
    // The value is everything after the label and its space, so "空腹 5.6" stores text 空腹 and value
    // "5.6", and "饭后2小时 7.1" stores "7.1".
    if (!TextUtils.isEmpty(xuetang)) {
      val blood = JianKangInputEntity.Blood()
      if (xuetang.contains("空腹")) {

        blood.text = "空腹"
        blood.value = xuetang.substring(3)
      } else if(xuetang.contains("饭后1小时")){
        blood.text = "饭后1小时"
        blood.value = xuetang.substring(6)
      }else {

        blood.text = "饭后2小时"
        blood.value = xuetang.substring(6)
      }
      entity.setBloodSugar(blood)
    }
    // The picker gives only hours and minutes, so the current clock's seconds are appended; day
    // "…", time "09:05" and seconds "21" give "… 09:05:21".
    val timeLast = TimeUtils.getNowString() // 2020-06-06 10:10:21
    val time1 = timeLast.substring(timeLast.length - 2)
    entity.setTime(day.toString() + " " + time + ":" + time1)
    entity.setUserId(mID)

    // On success the presenter calls inputResult, which resets the form.
    presenter.inputJianKangData(entity)
  }

  /**
   * Clears the form and isChange, then switches to record mode, which reloads the type list for
   * the member just saved.
   */
  override fun inputResult() {
    innitViewData()
    isChange = false
    showType(true)
    showToast("录入成功",0)
  }

  /**
   * 恢复默认状态
   */
  private fun innitViewData() {
    // Resets date and time to now, empties every value field and greys out the submit button.
    setTime()
    findViewById<TextView>(R.id.tv_xueya).text = null
    findViewById<TextView>(R.id.tv_xinlv).text = null
    findViewById<TextView>(R.id.tv_xueyang).text = null
    findViewById<TextView>(R.id.tv_tiwen).text = null
    findViewById<TextView>(R.id.tv_huxilv).text = null
    findViewById<TextView>(R.id.tv_xuetang).text = null
    setCommitEnabled(false)
  }

  override fun getInputDataListResult(list: List<JianKangInputDataListEntity>) {
    mTypeInputAdapter.setNewData(list)
  }

  /**
   * The scroll indicator is shown only when there are more than four members; otherwise it stays
   * hidden.
   */
  override fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>) {
    findViewById<FrameLayout>(R.id.lay_slip).visibility = View.GONE
    if (list.size > 4) {
      findViewById<FrameLayout>(R.id.lay_slip).visibility = View.VISIBLE
    }
    mUserAdapter.setNewData(setMembers(list))
  }

  private fun setMembers(list: List<FamilyAddMemberEntity.Members>)
      : List<FamilyAddMemberEntity.Members> {
    // Exactly one member is selected automatically and the hint is hidden. With several, the hint
    // asks the user to choose. An empty list changes neither the hint nor the selection.
    if (list.size == 1) {
      list[0].check = true
      mMembers = list[0]
      mID = list[0].id
      findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
    } else if (list.size > 1) {
      findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
    }
    return list
  }

  override fun getActivityLayoutId() = R.layout.activity_jiankang_input

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reloads the type list only when the detail screen returns RESULT_OK for REQUEST_CODE.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE
    ) {
      presenter.getInputDataList(mID!!)
    }
  }

  override fun onBackPressed() {
    onBack()
  }

  private fun onBack() {
    // The title text decides the mode: in input mode it either asks about unsaved data or closes
    // the screen, and in record mode it returns to the input form.
    if (findViewById<TextView>(R.id.tv_tab_title).text == "手动录入") {
      if (isChange) {
        dialog.show()
      } else {
        finish()
      }
    } else {
      showType(false)
    }
  }
}
