/*
 * Drives a seat-heating settings screen that talks to one device over MQTT, using the serial
 * number from the intent to build an upward topic it subscribes to and a downward topic it
 * publishes to. Broker details come through the presenter. After connecting, the screen sends a
 * bare packet and then mirrors each incoming control message into the level seek bar, the heating
 * switch, the auto/manual choice and three on/off time slots. User changes publish a full heat
 * configuration rebuilt from the current widgets, so the widgets are the only store of slot times
 * and switch states. If no device message arrives within 15 seconds, the configuration is fetched
 * through the presenter and shown with the controls disabled.
 */
package com.misaria.g08android.ui.device

import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.MqttControl
import com.misaria.g08android.entity.MqttDataRoomEntity
import com.misaria.g08android.entity.MqttInfoEntity
import com.misaria.g08android.entity.MqttTimeEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.SetTemperaturePresenter
import com.misaria.g08android.utils.MQTTManager
import com.misaria.g08android.utils.MqttHandlerCallBack
import com.misaria.g08android.utils.MqttUtils
import com.misaria.g08android.widget.ThridSwitchSeekBar
import com.google.gson.Gson
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_device_set_temperature.*
import java.util.Calendar

/**
 * 座温设置页
 */
class DeviceSetTemperatureActivity : BaseMvpActivity<G08Contracts.SetTemperatureModel, G08Contracts.SetTemperatureView, G08Contracts.SetTemperaturePresenter>(),
        G08Contracts.SetTemperatureView, ThridSwitchSeekBar.SeekTouchListener {
    /**
     * Device serial number read from the intent in initData. It forms both topic names, and the
     * 15-second fallback force-unwraps it when it asks the presenter for the configuration.
     */
    private var serial_number: String? = null

    override fun createPresenter(): G08Contracts.SetTemperaturePresenter {
        return SetTemperaturePresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_set_temperature
    }

    override fun initView() {
        super.initView()

        tv_tab_title.text = "座温设置"
        // The status bar is made transparent, and its icons are switched to dark on a light theme
        // and light in dark mode.
        BarUtils.setStatusBarColor(this, 0)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        setWidthHeight(view_status_bar, view_status_bar.width, BarUtils.getStatusBarHeight())
        // The seek bar's three stops come back through touchTop, touchMiddle and touchEnd on this
        // activity.
        third_switch_seekBar.setSeekTouchListenr(this)
    }

    /**
     * Three heat levels sent as timer.h. Incoming values are mapped back to seek bar progress 0,
     * 50 and 100, and any other value leaves the bar where it is.
     */
    private val LOW_NUB = 2750   //低温
    private val CENTER_NUB = 2950//中温
    private val UP_NUB = 3150//高温
    /**
     * Currently selected level, sent with every commit. It stays 0 until a device message, a
     * config response or a seek bar touch sets it.
     */
    private var temperature = 0
    private var topic_upward: String? = null
    private var topic_downward: String? = null
    /**
     * Set on the first device message and read only by the fallback in setDeviceStatus. It is
     * never reset, so one message is enough to suppress the fallback.
     */
    private var isConect = false
    /**
     * Auto mode flag sent as auto.isOn. Each device message sets it, and the two mode buttons
     * change it.
     */
    private var isAotuModule = false
    private val mMqttHandlerCallBack: MqttHandlerCallBack by lazy {
        object : MqttHandlerCallBack {
            /**
             * Runs for each message on the subscribed topic. The flag is set before the hop to the
             * UI thread, so it holds even if the parse below throws. The payload is read as a full
             * MqttControl, and its heat section drives the screen. When the timer is absent, only
             * the auto flag is updated.
             */
            override fun messageSuccess(topicName: String, str: String) {
                isConect = true
                runOnUiThread {
                    val controlPacket = Gson().fromJson(str, MqttControl::class.java)
                    val heatConfig = controlPacket.config.heat
                    val timer = heatConfig.timer
                    val autoModel = heatConfig.auto
                    isAotuModule = autoModel.isOn
                    if (timer != null) {
                        temperature = timer.h
                        when {
                            temperature == LOW_NUB -> third_switch_seekBar.setProgress(0)
                            temperature == CENTER_NUB -> third_switch_seekBar.setProgress(
                                    50
                            )
                            temperature == UP_NUB -> third_switch_seekBar.setProgress(100)
                        }
                        //加热开启/关闭
                        if (timer.isOn) {
                            // Heating on shows the mode layout, and checkAotu then decides whether
                            // the level and time layouts appear. Heating off hides all three.
                            tv_status.text = "加热已开启"
                            layou_model.visibility = View.VISIBLE
                            checkAotu(autoModel.isOn)
                        } else {
                            tv_status.text = "加热已关闭"
                            layou_model.visibility = View.GONE
                            layou_dangwei.visibility = View.GONE
                            layou_time.visibility = View.GONE
                        }
                        // setTimeView reveals the switches only after a 100 ms delay. On the first
                        // message, the isChecked writes here happen while the switches are hidden,
                        // so their listeners skip commit. On later messages the switches are
                        // visible, and a changed value fires the listener just as a tap would.
                        setTimeView(timer.open)
                        switch_zw.isChecked = timer.isOn
                        // An incoming timer with isR set makes the screen publish its current
                        // widget state after 1.5 seconds. Outgoing timers always carry isR false.
                        if (timer.isR) {
                            Handler().postDelayed({ commit() }, 1500)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // Topics take the form closestool/<serial>/upward and closestool/<serial>/downward. They
        // must be set before getMqttDataSucceed subscribes and before any commit publishes.
        serial_number = intent.getStringExtra("serial_number")
        topic_upward = "closestool/" + serial_number + "/upward"
        topic_downward = "closestool/" + serial_number + "/downward"
        // Asks for broker details. The connection itself is made in getMqttDataSucceed once those
        // details arrive.
        presenter.getMqttData()
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        // Every switch listener here acts only while its switch is visible. This keeps the
        // programmatic isChecked writes made before setTimeView's delayed reveal from publishing.
        switch_zw.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switch_zw.visibility == View.VISIBLE) {
                commit()
            }
        }
        switch_time1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switch_time1.visibility == View.VISIBLE) {
                // Turning a slot on needs a window other than 00:00-00:00 that does not overlap
                // the other enabled slots. On failure the switch is set back to off, which
                // re-enters this listener with isChecked false, greys the slot and publishes
                // before the toast appears.
                if (isChecked) {
                    val strstarTime = start_time1.text.toString()
                    val strstopTime = stop_time1.text.toString()
                    if (strstarTime == "00:00" && strstopTime == "00:00") {
                        switch_time1.isChecked = false
                        showToast("请设置\n加热时间", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    // Example: with slot 2 enabled at 08:00-10:00, turning slot 1 on at
                    // 09:00-11:00 fails, because 09:00 lies inside slot 2's window as judged by
                    // isEffectiveDate.
                    if (!openClose(1, strstarTime, strstopTime)) {
                        switch_time1.isChecked = false
                        showToast("该时间段有重叠，请重新选择", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    setTime(1, isChecked)
                } else {
                    setTime(1, isChecked)
                }
                commit()
            }
        }
        // Same checks as slot 1, made against slots 1 and 3.
        switch_time2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switch_time2.visibility == View.VISIBLE) {
                if (isChecked) {
                    val strstarTime = start_time2.text.toString()
                    val strstopTime = stop_time2.text.toString()
                    if (strstarTime == "00:00" && strstopTime == "00:00") {
                        switch_time2.isChecked = false
                        showToast("请设置\n加热时间", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    if (!openClose(2, strstarTime, strstopTime)) {
                        switch_time2.isChecked = false
                        showToast("该时间段有重叠，请重新选择", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    setTime(2, isChecked)
                } else {
                    setTime(2, isChecked)
                }
                commit()
            }
        }
        // Same checks as slot 1, made against slots 1 and 2.
        switch_time3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switch_time3.visibility == View.VISIBLE) {
                if (isChecked) {
                    val strstarTime = start_time3.text.toString()
                    val strstopTime = stop_time3.text.toString()
                    if (strstarTime == "00:00" && strstopTime == "00:00") {
                        switch_time3.isChecked = false
                        showToast("请设置\n加热时间", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    if (!openClose(3, strstarTime, strstopTime)) {
                        switch_time3.isChecked = false
                        showToast("该时间段有重叠，请重新选择", Toast.LENGTH_LONG)
                        return@setOnCheckedChangeListener
                    }
                    setTime(3, isChecked)
                } else {
                    setTime(3, isChecked)
                }
                commit()
            }
        }
        //修改第一段时间-开始时间
        start_time1.setOnClickListener { showTime(true, start_time1) }
        // Each picked time goes through isTimeOK together with the other end of the same slot, so
        // a value is accepted only as part of a whole valid window.
        start_time2.setOnClickListener { showTime(true, start_time2) }
        start_time3.setOnClickListener { showTime(true, start_time3) }
        stop_time1.setOnClickListener { showTime(false, stop_time1) }
        stop_time2.setOnClickListener { showTime(false, stop_time2) }
        stop_time3.setOnClickListener { showTime(false, stop_time3) }

        // Auto hides the level and time layouts through checkAotu and publishes with auto.isOn
        // true. The timer section is still sent from the current widgets.
        tv_model_aotu.setOnClickListener {
            checkAotu(true)
            isAotuModule = true
            commit()
        }
        // Manual shows the level and time layouts again and publishes with auto.isOn false.
        tv_model_me.setOnClickListener {
            checkAotu(false)
            isAotuModule = false
            commit()
        }

    }

    /**
     * Started once from getMqttDataSucceed, whether or not the connection succeeded. After 15
     * seconds it asks the presenter for the configuration, but only if no device message has set
     * isConect.
     */
    private fun setDeviceStatus() {
        //15秒内未收到设备消息时，通过接口获取配置
        Handler().postDelayed({
            if (!isConect) {
                presenter.getMqttConfig(serial_number!!)
            }
        }, 15 * 1000L)
    }

    /**
     * Serializes the whole MqttControl with GsonUtils and publishes it on the downward topic
     * through MQTTManager.getInstance. Both the initial packet and every commit go through here.
     */
    private fun pushMsg(ctrRoomRoot: MqttControl) {
        val msg = GsonUtils.toJson(ctrRoomRoot).toString()
        MQTTManager.getInstance(mContext).publish(
                topic_downward,
                msg,
                false,
                1
        )
    }

    /**
     * 设置时间是否可用
     */
    private fun setTime(
        position: Int,
        ischecked: Boolean
    ) {
        // Only recolours a slot's start and stop texts: the main colour when the slot is on, grey
        // when it is off. It neither touches the switch nor publishes, and positions outside 1 to
        // 3 do nothing.
        when (position) {
            1 -> if (ischecked) {
                start_time1.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
                stop_time1.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
            } else {
                start_time1.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
                stop_time1.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
            }
            2 -> if (ischecked) {
                start_time2.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
                stop_time2.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
            } else {
                start_time2.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
                stop_time2.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
            }
            3 -> if (ischecked) {
                start_time3.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
                stop_time3.setTextColor(
                        ContextCompat.getColor(mContext, R.color.main_color)
                )
            } else {
                start_time3.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
                stop_time3.setTextColor(
                        ContextCompat.getColor(mContext, R.color.color666)
                )
            }
        }
    }

    /**
     * Each stop selects a level and publishes at once, whatever the heating switch shows.
     */
    override fun touchTop(seekBar: SeekBar?) {
        temperature = LOW_NUB
        commit()
    }

    override fun touchMiddle(seekBar: SeekBar?) {
        temperature = CENTER_NUB
        commit()
    }

    override fun touchEnd(seekBar: SeekBar?) {
        temperature = UP_NUB
        commit()
    }

    /**
     * 提交数据
     */
    fun commit() {
        // Publishes a snapshot of all widgets, not a difference. Every caller therefore sends the
        // full heat configuration, including all three slots' times read from their text views.
        pushMsg(getCommitData())
    }

    override fun getMqttDataSucceed(entity: MqttInfoEntity) {
        val strEndpointAddress = "tcp://" + entity.host + ":" + entity.port
        val manager = MQTTManager.getInstance(mContext)
        manager.setMessageHandlerCallBack(mMqttHandlerCallBack)
        // Debug builds connect with fixed credentials. Release builds use the user and password
        // from the entity.
        if (AppUtils.isAppDebug())
            manager.connect(strEndpointAddress.trim(), entity.client_id, "guest", "guest")
        else
            manager.connect(
                    strEndpointAddress.trim(),
                    entity.client_id,
                    entity.user,
                    entity.password
            )

        // Subscribing and the fallback timer both run whether or not connect succeeded. Only the
        // initial packet depends on isConnected.
        manager.subscribeMsg(topic_upward, 1)
        setDeviceStatus()
        if (manager.isConnected) {
            LogUtils.d("mqtt连接成功")
            getMqttConfig()
        } else {
            LogUtils.e("mqtt连接失败")
        }
    }

    /**
     * Sends a packet header with no config section, stamped with the current time in seconds
     * (milliseconds divided by 1000). This is separate from presenter.getMqttConfig, which the
     * fallback uses.
     */
    private fun getMqttConfig() {
        val ctrRoomRoot = MqttControl()
        val packet = MqttControl.Packet()
        packet.src = "app"
        packet.ver = "1.0"
        packet.time = TimeUtils.getNowMills() / 1000
        ctrRoomRoot.packet = packet
        pushMsg(ctrRoomRoot)
    }

    /**
     * Only switches the layouts and the two button backgrounds for auto (true) or manual (false).
     * Callers set isAotuModule and publish themselves.
     */
    fun checkAotu(isChecked: Boolean) {
        if (isChecked) {
            layou_dangwei.visibility = View.GONE
            layou_time.visibility = View.GONE
            tv_model_hint.visibility = View.VISIBLE
            tv_model_aotu.setBackgroundResource(R.drawable.app_btn_bg_r33)
            tv_model_me.setBackgroundResource(R.drawable.app_btn_bg_gray_r33)
        } else {
            tv_model_me.setBackgroundResource(R.drawable.app_btn_bg_r33)
            tv_model_aotu.setBackgroundResource(R.drawable.app_btn_bg_gray_r33)
            tv_model_hint.visibility = View.GONE
            layou_dangwei.visibility = View.VISIBLE
            layou_time.visibility = View.VISIBLE
        }

    }

    /**
     * Enables or disables the heating switch, seek bar and slot controls. It is called only with
     * false, from the config fallback, and the two mode buttons are not included.
     */
    private fun setisEnabled(enabled: Boolean) {
        switch_zw.isEnabled = enabled
        third_switch_seekBar.isEnabled = enabled
        switch_time1.isEnabled = enabled
        switch_time2.isEnabled = enabled
        switch_time3.isEnabled = enabled
        start_time1.isEnabled = enabled
        start_time2.isEnabled = enabled
        start_time3.isEnabled = enabled
        stop_time1.isEnabled = enabled
        stop_time2.isEnabled = enabled
        stop_time3.isEnabled = enabled
    }

    /**
     * Shows a configuration fetched by the fallback as read-only: the hint appears and the
     * controls are disabled. Only the first item is used, and an empty list or a missing timer
     * shows the failure text instead. With heating on, the level and time layouts show without
     * consulting auto mode, and isAotuModule keeps its old value.
     */
    override fun getMqttConfigSucceed(entity: MqttDataRoomEntity) {
        if (entity.items.isNotEmpty()) {
            val value = entity.items[0].value
            val timer = value.timer
            if (timer == null) {
                tv_shibai.visibility = View.VISIBLE
                return
            }
            tv_hint.visibility = View.VISIBLE
            setisEnabled(false)
            temperature = timer.h
            switch_zw.isChecked = timer.isOn
            //加热开启/关闭
            if (timer.isOn) {
                layou_model.visibility = View.VISIBLE
                layou_dangwei.visibility = View.VISIBLE
                layou_time.visibility = View.VISIBLE
            } else {
                layou_model.visibility = View.GONE
                layou_dangwei.visibility = View.GONE
                layou_time.visibility = View.GONE
            }
            when {
                temperature == LOW_NUB -> third_switch_seekBar.setProgress(0)
                temperature == CENTER_NUB -> third_switch_seekBar.setProgress(50)
                temperature == UP_NUB -> third_switch_seekBar.setProgress(100)
            }
            val listTime = timer.open
            setTimeView(listTime)
        } else {
            tv_shibai.visibility = View.VISIBLE

        }
    }

    /**
     * Expects the device's three slots in order, and an empty list leaves the screen, loading
     * dialog and hidden switches unchanged. Device times are shown through MqttUtils.getStrTime,
     * and getCommitTimer later turns that text back into numbers by removing the colon.
     */
    fun setTimeView(listTime: ArrayList<MqttControl.Time>) {
        if (listTime.isNotEmpty()) {
            val open1 = listTime[0]
            val open2 = listTime[1]
            val open3 = listTime[2]
            start_time1.text = MqttUtils.getStrTime(open1.s)
            stop_time1.text = MqttUtils.getStrTime(open1.e)
            start_time2.text = MqttUtils.getStrTime(open2.s)
            stop_time2.text = MqttUtils.getStrTime(open2.e)
            start_time3.text = MqttUtils.getStrTime(open3.s)
            stop_time3.text = MqttUtils.getStrTime(open3.e)
            // Slots going off first, so a slot going on is checked against the new windows only.
            if (!open1.isA) switch_time1.isChecked = false
            if (!open2.isA) switch_time2.isChecked = false
            if (!open3.isA) switch_time3.isChecked = false
            switch_time1.isChecked = open1.isA
            setTime(1, open1.isA)
            switch_time2.isChecked = open2.isA
            setTime(2, open2.isA)
            switch_time3.isChecked = open3.isA
            setTime(3, open3.isA)

            // The switches and the level view are revealed here, after every isChecked write above
            // has run. That order is what lets the first fill pass without the listeners
            // publishing. The loading dialog is dismissed at the same moment.
            Handler().postDelayed(
                    {
                        dismissLoadingDialog()
                        switch_zw.visibility = View.VISIBLE
                        view_wendu.visibility = View.VISIBLE
                        switch_time1.visibility = View.VISIBLE
                        switch_time2.visibility = View.VISIBLE
                        switch_time3.visibility = View.VISIBLE
                    },
                    100
            )
        }
    }

    /**
     * Builds a full control message: a packet header with source, version and current time in
     * seconds, and a heat section. The timer comes from the widgets, while the auto part carries
     * fixed h and keep values of 2600 plus the current auto flag.
     */
    private fun getCommitData(): MqttControl {
        val ctrRoomRoot = MqttControl()
        val packet = MqttControl.Packet()
        packet.src = "app"
        packet.ver = "1.0"
        packet.time = TimeUtils.getNowMills() / 1000
        ctrRoomRoot.packet = packet

        val config = MqttControl.Config()
        val windTimer = getCommitTimer(switch_zw.isChecked, temperature)
        val auto = MqttControl.Auto()
        auto.h = 2600
        auto.isOn = isAotuModule
        auto.keep = 2600

        val heatConfig = MqttControl.Heat()
        heatConfig.timer = windTimer
        heatConfig.auto = auto
        config.heat = heatConfig

        ctrRoomRoot.config = config
        return ctrRoomRoot
    }

    /**
     *  打开1 打开2 打开3 / 关闭1 关闭2 关闭3
     */
    private fun getCommitTimer(
        switchOpen: Boolean,
        modle: Int
    ): MqttControl.Timer {
        // Every slot carries the same level as the main timer. Times become numbers by removing
        // the colon, so 07:30 gives 730 and 00:00 gives 0. Text not in that shape makes toInt
        // throw NumberFormatException.
        val timer = MqttControl.Timer()
        timer.isOn = switchOpen
        timer.h = modle
        // Outgoing timers always have isR false. Only incoming timers with isR set trigger the
        // delayed publish in the message callback.
        timer.isR = false
        val strstarTime1 = start_time1.text.toString()
        val strstopTime1 = stop_time1.text.toString()
        val strstarTime2 = start_time2.text.toString()
        val strstopTime2 = stop_time2.text.toString()
        val strstarTime3 = start_time3.text.toString()
        val strstopTime3 = stop_time3.text.toString()
        val listOpen = ArrayList<MqttControl.Time>()
        val open1 = MqttControl.Time()
        open1.h = modle
        open1.s = strstarTime1.replace(":", "").trim().toInt()
        open1.e = strstopTime1.replace(":", "").trim().toInt()
        open1.isA = switch_time1.isChecked
        listOpen.add(open1)
        val open2 = MqttControl.Time()
        open2.h = modle
        open2.s = strstarTime2.replace(":", "").trim().toInt()
        open2.e = strstopTime2.replace(":", "").trim().toInt()
        open2.isA = switch_time2.isChecked
        listOpen.add(open2)
        val open3 = MqttControl.Time()
        open3.h = modle
        open3.s = strstarTime3.replace(":", "").trim().toInt()
        open3.e = strstopTime3.replace(":", "").trim().toInt()
        open3.isA = switch_time3.isChecked
        listOpen.add(open3)
        timer.open = listOpen
        return timer
    }

    /**
     * 显示时间
     */
    private fun showTime(isStartTime: Boolean, textView: TextView) {
        // Preselects the view's current text, which must be HH:mm: the first two characters are
        // hours and everything after the colon is minutes, so 07:30 gives 7 and 30. The date part
        // only carries that hour and minute into the picker's hour and minute wheels.
        val curtTime = textView.text.toString().trim()
        val instance = Calendar.getInstance()
        val year = instance[Calendar.YEAR]
        val month = 1 + instance[Calendar.MONTH]
        val day = instance[Calendar.DATE]
        //设置时间选中当前
        val date = Calendar.getInstance()
        date.set(year, month, day, curtTime.substring(0, 2).toInt(), curtTime.substring(3).toInt())
        //设置时间控件范围
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.set(year, month, day, 23, 59)

        val builder = TimePickerView.Builder(mContext, TimePickerView.OnTimeSelectListener { date, v ->
            val strTime = TimeUtils.date2String(date)
            // date2String uses the library's default yyyy-MM-dd HH:mm:ss pattern, so the slice
            // from 8 to 3 characters before the end is HH:mm. For example, a string ending in
            // 07:30:00 yields 07:30.
            val str = strTime.substring(strTime.length - 8, strTime.length - 3)
            // The tapped view decides which end of which slot the new value replaces. The other
            // end is read from its current text.
            when (textView) {
                start_time1 -> isTimeOK(1, textView, true, str, stop_time1.text.toString())
                stop_time1 -> isTimeOK(1, textView, false, start_time1.text.toString(), str)
                start_time2 -> isTimeOK(2, textView, true, str, stop_time2.text.toString())
                stop_time2 -> isTimeOK(2, textView, false, start_time2.text.toString(), str)
                start_time3 -> isTimeOK(3, textView, true, str, stop_time3.text.toString())
                stop_time3 -> isTimeOK(3, textView, false, start_time3.text.toString(), str)
            }
        })
        builder.setType(com.misaria.g08android.utils.TimeUtils.hourMinuteWheels)
        builder.setLabel("", "", "", "时", "分", "")
        builder.isCenterLabel(false)
        builder.setDividerColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))//分割线颜色
        builder.setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorBlack))
        builder.setTitleSize(14)
        builder.setTextColorOut(ContextCompat.getColor(mContext, R.color.colorGray))
        builder.setContentSize(18)
        //设置默认时间 显示出来并且选中状态
        builder.setDate(date)
        builder.setCancelColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        builder.setSubmitColor(ContextCompat.getColor(mContext, R.color.main_color))
        builder.setSubCalSize(14)
        //下面两个一般都是一起使用的
        builder.setLineSpacingMultiplier(1.7f) //设置条目item间距
        builder.setTextXOffset(-10, 0, 10, 0, 0, 0) //设置x轴上的偏移量
        builder.setRangDate(startDate, endDate)
        builder.setDecorView(null)

        if (isStartTime) {
            builder.setTitleText("开始时间")
        } else {
            builder.setTitleText("结束时间")
        }
        builder.build().show()
    }

    /**
     * 判断时间是否符合要求
     */
    private fun timeIsOk(position: Int, limitTime: String): Boolean {
        // Returns false when the point limitTime lies inside any window of the other enabled
        // slots, as judged by isEffectiveDate. With no other enabled slot, every point passes.
        // Windows come from getTimeList, so a slot that crosses midnight is tested as its two
        // pieces.
        val timeList = getTimeList(position)
        if (timeList.isEmpty() || timeList.size == 0) {
            return true
        }
        //循环所有时间 对比是否有交集
        for (entity in timeList) {
            if (com.misaria.g08android.utils.TimeUtils.isEffectiveDate(limitTime, entity.startTime, entity.stopTime)) {
                return false
            }
        }
        return true
    }

    /**
     * 开启闭合是否有效
     */
    private fun openClose(position: Int, starTime: String, stopTime: String): Boolean {
        // Checks a whole candidate window: its end points must not fall inside other enabled
        // windows, and no other window may start inside it. A start later than the stop means the
        // window crosses midnight, so it is checked as two pieces, 00:00 to stop and start to
        // 23:59. Example: 22:00-06:00 is tested at the points 00:00, 06:00, 22:00 and 23:59, and
        // against other starts within either piece.
        if (MqttUtils.getIntTime(starTime) > MqttUtils.getIntTime(stopTime)) {//开始时间大于
            if (timeIsOk(position, "00:00") && timeIsOk(position, stopTime) && timeIsOk(
                            position,
                            starTime
                    ) && timeIsOk(position, "23:59")
                    && !containsOther(position, "00:00", stopTime)
                    && !containsOther(position, starTime, "23:59")
            ) return true
        } else {
            // Equal start and stop also land here. isTimeOK refuses them earlier, while the switch
            // listeners refuse only 00:00-00:00.
            if (timeIsOk(position, starTime) && timeIsOk(position, stopTime)
                    && !containsOther(position, starTime, stopTime)) {
                return true
            }
        }
        return false
    }

    /**
     * True when any other enabled window's start lies within starTime to stopTime, as judged by
     * isEffectiveDate. This catches a window lying wholly inside the candidate, which the
     * end-point checks in timeIsOk cannot see.
     */
    private fun containsOther(position: Int, starTime: String, stopTime: String): Boolean {
        for (entity in getTimeList(position)) {
            if (com.misaria.g08android.utils.TimeUtils.isEffectiveDate(entity.startTime, starTime, stopTime)) {
                return true
            }
        }
        return false
    }

    /**
     * 开开始/结束时间
     */
    private fun isTimeOK(
        position: Int,
        textView: TextView,
        isStartTime: Boolean,
        starTime: String,
        stopTime: String
    ) {
        // starTime and stopTime form the whole proposed window, one of them being the picked
        // value. Equal ends are refused before any overlap check. For example, picking 08:00 as
        // the stop of a slot that starts at 08:00 only shows the toast and leaves the text
        // unchanged.
        if (starTime == stopTime) {
            showToast(
                    "开始时间不能等于结束时间",
                    Toast.LENGTH_LONG
            )
            return
        }
        // The whole new window is checked against the other slots. The new text is published
        // only when that slot's switch is on.
        if (isStartTime) {
            if (openClose(position, starTime, stopTime)) {
                textView.text = starTime
                when (position) {
                    1 -> if (switch_time1.isChecked)
                        commit()
                    2 -> if (switch_time2.isChecked)
                        commit()
                    else -> if (switch_time3.isChecked)
                        commit()
                }
            } else {
                // On overlap, the text keeps its old value and nothing is published.
                showToast("该时间段有重叠，请重新选择", Toast.LENGTH_LONG)
            }
        } else {
            if (openClose(position, starTime, stopTime)) {
                textView.text = stopTime
                when (position) {
                    1 -> if (switch_time1.isChecked)
                        commit()
                    2 -> if (switch_time2.isChecked)
                        commit()
                    else -> if (switch_time3.isChecked)
                        commit()
                }
            } else showToast("该时间段有重叠，请重新选择", Toast.LENGTH_LONG)
        }
    }

    /**
     * Collects the windows of the two slots other than position whose switches are on, read from
     * their texts. A window stays whole when its start's getIntTime value is 0 or below its stop;
     * otherwise it splits into 00:00 to stop and start to 23:59. Example: 22:00-06:00 gives
     * 00:00-06:00 and 22:00-23:59, 00:00-06:00 stays whole, and 08:00-08:00 also splits. A
     * position outside 1 to 3 yields an empty list.
     */
    private fun getTimeList(position: Int): ArrayList<MqttTimeEntity> {
        val timeList = ArrayList<MqttTimeEntity>()
        //开启
        val switch1 = switch_time1.isChecked
        val str1Strat = start_time1.text.toString()
        val str1Stop = stop_time1.text.toString()
        val start1Int = MqttUtils.getIntTime(str1Strat)
        val stop1Int = MqttUtils.getIntTime(str1Stop)

        val switch2 = switch_time2.isChecked
        val str2Strat = start_time2.text.toString()
        val str2Stop = stop_time2.text.toString()
        val start2Int = MqttUtils.getIntTime(str2Strat)
        val stop2Int = MqttUtils.getIntTime(str2Stop)

        val switch3 = switch_time3.isChecked
        val str3Strat = start_time3.text.toString()
        val str3Stop = stop_time3.text.toString()
        val start3Int = MqttUtils.getIntTime(str3Strat)
        val stop3Int = MqttUtils.getIntTime(str3Stop)
        when (position) {
            1 -> {
                // Slot 1 is compared with slots 2 and 3.
                if (switch2) {
                    if (start2Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str2Strat
                        entity.stopTime = str2Stop
                        timeList.add(entity)
                    } else {
                        if (start2Int < stop2Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str2Strat
                            entity.stopTime = str2Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str2Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str2Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
                if (switch3) {
                    if (start3Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str3Strat
                        entity.stopTime = str3Stop
                        timeList.add(entity)
                    } else {
                        if (start3Int < stop3Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str3Strat
                            entity.stopTime = str3Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str3Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str3Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
            }
            2 -> {
                // Slot 2 is compared with slots 1 and 3.
                if (switch1) {
                    if (start1Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str1Strat
                        entity.stopTime = str1Stop
                        timeList.add(entity)
                    } else {
                        if (start1Int < stop1Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str1Strat
                            entity.stopTime = str1Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str1Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str1Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
                if (switch3) {
                    if (start3Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str3Strat
                        entity.stopTime = str3Stop
                        timeList.add(entity)
                    } else {
                        if (start3Int < stop3Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str3Strat
                            entity.stopTime = str3Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str3Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str3Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
            }
            3 -> {
                // Slot 3 is compared with slots 1 and 2.
                if (switch1) {
                    if (start1Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str1Strat
                        entity.stopTime = str1Stop
                        timeList.add(entity)
                    } else {
                        if (start1Int < stop1Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str1Strat
                            entity.stopTime = str1Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str1Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str1Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
                if (switch2) {
                    if (start2Int == 0) {
                        val entity = MqttTimeEntity()
                        entity.startTime = str2Strat
                        entity.stopTime = str2Stop
                        timeList.add(entity)
                    } else {
                        if (start2Int < stop2Int) {
                            val entity = MqttTimeEntity()
                            entity.startTime = str2Strat
                            entity.stopTime = str2Stop
                            timeList.add(entity)
                        } else {
                            val entity = MqttTimeEntity()
                            entity.startTime = "00:00"
                            entity.stopTime = str2Stop
                            timeList.add(entity)
                            val entityOther = MqttTimeEntity()
                            entityOther.startTime = str2Strat
                            entityOther.stopTime = "23:59"
                            timeList.add(entityOther)
                        }
                    }
                }
            }
        }
        return timeList
    }

    /**
     * Disconnects the MQTTManager instance from getInstance, the same one used to connect,
     * subscribe and publish.
     */
    override fun onDestroy() {
        super.onDestroy()
        MQTTManager.getInstance(mContext).disconnect()
    }
}
