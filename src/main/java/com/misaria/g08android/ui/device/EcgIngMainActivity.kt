/*
 * Shows a live ECG waveform from BLE notifications, plus a PPG waveform on devices that BLEManager
 * reports as new, together with elapsed time, heart rate and the user's disease-history labels.
 * onCharacteristicChanged decodes each packet, resets state when the leading value is -1, and
 * appends decoded samples to showEcgValues/showPpgValues on the UI thread. A Timer started in
 * initView moves those samples into the views one per tick, tracked by showEcgIndex/showPpgIndex.
 * The presenter is asked to link device and user when the third timing packet arrives, and its
 * results fill the disease labels. RxBus events and the dialogs drive the rest; the dialogs end
 * the screen by setting isFinish, which stops drawing, and returning to MainActivity.
 */
package com.misaria.g08android.ui.device

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.ECGEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.ECGTestPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothConnectFailedActivity
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.utils.ble.BLEManager
import com.misaria.g08android.utils.ble.BleCharacteristicChangeListener
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.ChooseJiBingShiDialog
import com.misaria.g08android.widget.DeviceDisConnetDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.google.gson.Gson
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_ecg_ing_main.*
import java.util.Timer
import java.util.TimerTask
import rx.Subscription

/**
 * Acts as the presenter's view and as the BLE characteristic listener, so presenter results and
 * device packets both arrive as callbacks that share the fields below.
 */
class EcgIngMainActivity : BaseMvpActivity<G08Contracts.ECGTestModel, G08Contracts.ECGTestView, G08Contracts.ECGTestPresenter>(), G08Contracts.ECGTestView, BleCharacteristicChangeListener {
    /**
     * Created once by showEcgTimer and cancelled in onDestroy.
     */
    private var mShowEcgTimer: Timer? = null
    /**
     * Counts timing packets since the last reset. Only the value 3 triggers the link request, and
     * later packets keep counting past it, so the request fires again only after a reset.
     */
    private var startIndex = 0 //记录数据前三组数据，处理数据发送
    /**
     * Holds the elapsed seconds from the last timing packet. A reset reads it to decide isRefresh
     * and then sets it to 0.
     */
    private var time: Long = 0 //接收到的测量时间
    /**
     * Set by setDataToUserResult and cleared at each reset, so an acknowledged link is not
     * requested again in the same run.
     */
    private var isSendData = false //是否已经发送了数据请求
    /**
     * Becomes true when a reset arrives after at least 35 seconds, e.g. time 40 followed by -1.
     * Nothing here sets it back to false, and onback posts "Ii" when it is true.
     */
    private var isRefresh = false //标记本次测量是否合格，更新测量信息


    /**
     * 设备序列号
     */
    var serial_number: String? = null

    /**
     * 判断本次测量结果未更新标记
     */
    private var isFistData = true

    /**
     * 用户id
     */
    var user_id: String? = null

    override fun createPresenter(): G08Contracts.ECGTestPresenter {
        return ECGTestPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_ecg_ing_main

    }

    /**
     * "Yy" opens BluetoothConnectFailedActivity with the serial number and "test_source" unless
     * the measurement has finished. "Zz" shows the disconnect dialog and "Jj" dismisses it; both
     * go through runOnUiThread because they touch dialogs.
     */
    private fun initBus() {
        val subscription: Subscription = Bus.bus.ofType(PostEventBus::class.java).subscribe { bus ->
            if (bus.busCode == "Yy") {
                //设备连接失败
                if (!isFinish) {
                    val intentSucess = Intent(mContext, BluetoothConnectFailedActivity::class.java)
                    intentSucess.putExtra("serial_number", serial_number)
                    intentSucess.putExtra("source_type", "test_source")
                    startActivity(intentSucess)
                }
            } else if (bus.busCode == "Zz") {
                //已停止测量

                if (!isFinish) {
                    this@EcgIngMainActivity.runOnUiThread {
                        disConnetDialog.show()
                    }
                }
            } else if (bus.busCode == "Jj") {
                //找到设备了 关闭弹窗
                this@EcgIngMainActivity.runOnUiThread {
                    disConnetDialog.dismiss()

                }
            }
        }
        // Binds the subscription to this activity, so Bus.unregister(this) in onDestroy ends it.
        subscription.registerInBus(this)
    }

    /**
     * Passed as the third argument to both charts' setData. It is 90 for new devices and 300
     * otherwise, and it must be set before showEcgTimer runs.
     */
    private var maxRow=300
    override fun initView() {
        initBus()
        super.initView()
        tv_tab_title.text = "实时波形"
        tv_right.text = "查看帮助"
        tv_right.visibility = View.VISIBLE
        BarUtils.setStatusBarColor(this, 0)
        // In dark mode, light-mode status bar icons are turned off.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // The status bar colour is set to 0 (transparent), so this placeholder view takes the
        // status bar height to keep the content below it.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        var layoutParams=layou_ecg.layoutParams
        // Height is 8/15 of the screen width less 20dp, with integer division before the multiply.
        // For example, a 1080px screen at 3x density gives (1080-60)/15*8 = 68*8 = 544px.
        layoutParams.height =(ScreenUtils.getScreenWidth()- ConvertUtils.dp2px(20f))/15*8
        layou_ecg.layoutParams=layoutParams
        // New devices reuse the same params object for the PPG chart, show the PPG and type rows,
        // and get a 33 ms tick with maxRow 90. Other devices tick every 10 ms with maxRow 300 and
        // hide both rows.
        if(BLEManager.getInstance(mContext).isNewDevice()){
            layou_ppg.layoutParams=layoutParams
            layou_type.visibility = View.VISIBLE
            layou_ppg.visibility = View.VISIBLE
            timeCunt=33

            maxRow=90
        }else{
            timeCunt=10
            maxRow=300

            layou_ppg.visibility = View.GONE
            layou_type.visibility = View.GONE
        }
        // showEcgTimer reads timeCunt and maxRow, so it must come after they are set. Registering
        // the BLE listener last means the charts are configured before any packet can arrive.
        showEcgTimer()
        labels.isEnabled = false
        BLEManager.getInstance(mContext).setmBleCharacteristicChangeListener(this)
    }

    override fun initData() {
        serial_number = intent.getStringExtra("serial_number")
        user_id = intent.getStringExtra("uesrID")
    }

    override fun initEvent() {
        iv_back.setOnClickListener { onback() }
        tv_edt.setOnClickListener {
            // With a loaded, non-empty list, the dialog is built once and reused, so later changes
            // to mDiseasesList do not reach it. Its callback stores the choice, writes it into
            // jiankanDetils and saves it through setUserInfo, which answers in setUserInfoResult.
            if (mDiseasesList != null && mDiseasesList!!.size != 0) {
                if (diseasesDialog == null) {
                    diseasesDialog = ChooseJiBingShiDialog(mContext, mDiseasesList!!) { it ->
                        diseasesList = it
                        jiankanDetils?.diseases = diseasesList!!
                        presenter.setUserInfo(user_id!!, jiankanDetils!!)
                    }

                }
                diseasesDialog!!.show()
            } else {
                showToast("没有获取到疾病史数据", 1)
                presenter.getJiBinShi(user_id!!)
            }
        }
        tv_right.setOnClickListener {
            WebViewActivity.start(mContext, "注意事项", WebKey.getWebUrl("note/seat"))
        }
    }

    /**
     * Does nothing without a user_id; serial_number is asserted non-null. It is called only from
     * the third timing packet, and only while isSendData is false.
     */
    private fun setDataToUser() {
        if (user_id != null) {
            presenter.setDataToUser(serial_number!!, user_id!!)
        }
    }

    var jiankanDetils: JianKangEntity? = null
    /**
     * A null result hides the whole disease section. Otherwise the labels show only when the list
     * is non-null and non-empty.
     */
    override fun getUserInfoResult(result: JianKangEntity?) {
        jiankanDetils = result
        if (result != null) {
            layou_jibingshi.visibility = View.VISIBLE
            diseasesList = result.diseases

            labels.setLabels(diseasesList)
            if(diseasesList==null){
                labels.visibility = View.GONE
            }else{
                if (diseasesList!!.size == 0) {
                    labels.visibility = View.GONE
                } else {
                    labels.visibility = View.VISIBLE

                }
            }
        } else {
            layou_jibingshi.visibility = View.GONE
        }
    }

    /**
     * 发送校验用户成功，发送测量过程中的信息
     */
    override fun setDataToUserResult() {
        isSendData = true
    }

    /**
     * Unlike getUserInfoResult, a null list leaves the labels visible here; only an empty list
     * hides them.
     */
    override fun setUserInfoResult() {
        showToast("修改成功", 0)
        labels.setLabels(diseasesList)
        if (diseasesList != null && diseasesList!!.size == 0) labels.visibility = View.GONE else labels.visibility = View.VISIBLE
    }

    /**
     * 心电数据值
     */
    var showEcgValues: ArrayList<Int> = ArrayList()

    /**
     * ppg数据值
     */
    var showPpgValues: ArrayList<Int> = ArrayList()

    /**
     *心电数据下标
     */

    var showEcgIndex = 0


    /**
     * Next unread position in showPpgValues; it goes back to 0 whenever that list is replaced.
     */
    var showPpgIndex = 0
    /**
     * 是否停止测量
     */
    var isFinish = false


    /**
     * 开启一个定时任务，将数据刷到屏幕
     */
    private var timeCunt=10.toLong()
    /**
     * Clears both charts, sets scrolling mode and colours, then, only if no timer exists yet,
     * schedules a task that starts after 100 ms and repeats every timeCunt ms. Each tick runs on
     * the UI thread and draws at most one ECG and one PPG sample, advancing an index only while it
     * is below its list's size. A gap in packets just pauses drawing, and a burst is drawn at the
     * tick rate: 30 samples at 33 ms take about 990 ms.
     */
    private fun showEcgTimer() {
        ecgview.setData(ArrayList(), ecgview.SHOW_MODEL_DYNAMIC_SCROLL,maxRow)
        ecgview.setLinColor(ContextCompat.getColor(mContext, R.color.colorRed))
        ppgview.setData(ArrayList(), ppgview.SHOW_MODEL_DYNAMIC_SCROLL,maxRow)
        ppgview.setLinColor(ContextCompat.getColor(mContext, R.color.colorgreen))

        if (mShowEcgTimer == null) {
            mShowEcgTimer = Timer()
            val mTimerTask = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        if (!isFinish) {
                            if (!showEcgValues.isNullOrEmpty()) {
                                if (showEcgValues.size > showEcgIndex) {
                                    val intValue = showEcgValues.get(showEcgIndex)
                                    ecgview.showLine(intValue)
                                    showEcgIndex++
                                }
                            }

                        }

                        if (!isFinish) {
                            if (!showPpgValues.isNullOrEmpty()) {
                                if (showPpgValues.size > showPpgIndex) {
                                    val intValue = showPpgValues.get(showPpgIndex)
                                    ppgview.showLine(intValue)
                                    showPpgIndex++
                                }
                            }

                        }


                    }
                }
            }
            mShowEcgTimer?.schedule(mTimerTask, 100, timeCunt)
        }

    }


    var diseasesList: ArrayList<String>? = null
    var diseasesDialog: ChooseJiBingShiDialog? = null
    /**
     * 疾病史列表
     */
    var mDiseasesList: List<JiBingShiEntity>? = null
    /**
     * Stores the list used by the tv_edt dialog.
     */
    override fun getJiBinShiResult(result: List<JiBingShiEntity>) {
        mDiseasesList = result
    }

    /**
     * 可能已经开始测量，一直会产生值
     */

    override fun onCharacteristicChanged(uuid: String, data: ByteArray?) {
        // In "0802" and "0812", the first two bytes combine into either -1, which marks a reset,
        // or the elapsed seconds. View and buffer changes are posted to the UI thread, while time
        // and isSendData change directly on the calling thread.
        when (uuid) {
            "0802" -> {
                if (data != null) {
                    val pinJie2ByteToInt = FormatUtil.pinJie2ByteToInt(data[0], data[1])
                    // On a reset, a previous run of 35 seconds or more sets isRefresh. hintDialog
                    // opens if not already showing, the buffer, index and counter are cleared, and
                    // isFistData is set so the next timing packet clears the chart as well.
                    if (pinJie2ByteToInt == -1) {
                        if (time >= 35) {
                            isRefresh = true
                        }
                        this.runOnUiThread {
                            tv_status.text = "落座开始测量"
                            layou_error_ecg.visibility = View.GONE
                            if (!hintDialog.isShowing) {
                                hintDialog.show()
                            }
                            showEcgIndex = 0
                            showEcgValues = ArrayList()
                            isFistData = true
                            startIndex = 0

                        }
                        time = 0
                        isSendData = false

                    } else {
                        time = pinJie2ByteToInt.toLong()
                        val timeStr = TimeUtils.formatSeconds(time)
                        this.runOnUiThread {
                            tv_time.text = timeStr
                            startIndex++
                            if (isFistData) {
                                hintDialog.dismiss()
                                layou_xin.visibility = View.INVISIBLE
                                tv_status.text = "离座停止测量"
                                ecgview.reset()
                                showEcgValues = ArrayList()
                                isFistData = false
                                showEcgIndex = 0
                            }

                            // Exactly the third timing packet since the reset requests the link,
                            // unless it has already been acknowledged.
                            if (startIndex == 3) {
                                if (!isSendData) {
                                    setDataToUser()

                                }
                            }
                        }

                        // Every byte pair after the first becomes one sample. For a 22-byte
                        // packet, i runs from 2 to 20 and gives 10 samples; when i equals the
                        // length, the loop ends without reading.
                        var length = data.size
                        var i = 2
                        val values = ArrayList<Int>()
                        while (i <= length) {
                            if (i != length) {
                                val pinJie2ByteToInt = FormatUtil.pinJie2ByteToInt(data[i], data[i + 1])
                                //显示这一条
                                values.add(pinJie2ByteToInt)
                            }
                            i += 2
                        }
                        // Appending on the UI thread, where the timer also reads, keeps the list
                        // from changing during a draw.
                        this.runOnUiThread {
                            showEcgValues.addAll(values)
                        }
                    }
                }
            }
            //心跳数据
            "0803" -> {
                // The whole payload is parsed as JSON text into ECGEntity. "HeartRate" shows _v
                // unless it is -1, "all" shows heartRate unless it is 0, and other names are
                // ignored.
                this.runOnUiThread {
                    if (data != null) {
                        val arrayString = String(data)
                        LogUtils.d("result: $arrayString")
                        val entity = Gson().fromJson<ECGEntity>(arrayString, ECGEntity::class.java)
                        when (entity._n) {
                            "HeartRate" -> {
                                val ecg = entity._v
                                if (ecg != -1) {
                                    tv_ecg.text = ecg.toString()
                                    layou_xin.visibility = View.VISIBLE

                                }
                            }
                            "all" -> {
                                val ecg = entity.heartRate
                                if (ecg != 0) {
                                    tv_ecg.text = ecg.toString()
                                    layou_xin.visibility = View.VISIBLE
                                }

                            }
                        }
                    }
                }

            }
            "0812" -> {
                if (data != null) {
                    val pinJie2ByteToInt = FormatUtil.pinJie2ByteToInt(data[0], data[1])
                    // Same reset as "0802", but it also hides the PPG error row and clears the PPG
                    // buffer and index.
                    if (pinJie2ByteToInt == -1) {
                        if (time >= 35) {
                            isRefresh = true
                        }
                        this.runOnUiThread {
                            tv_status.text = "落座开始测量"
                            layou_error_ecg.visibility = View.GONE
                            layou_error_ppg.visibility = View.GONE
                            if (!hintDialog.isShowing) {
                                hintDialog.show()
                            }
                            showEcgIndex = 0
                            showEcgValues = ArrayList()
                            showPpgIndex = 0
                            showPpgValues = ArrayList()
                            isFistData = true
                            startIndex = 0

                        }
                        time = 0
                        isSendData = false

                    } else {
                        time = pinJie2ByteToInt.toLong()
                        val timeStr = TimeUtils.formatSeconds(time)
                        this.runOnUiThread {
                            tv_time.text = timeStr
                            startIndex++
                            if (isFistData) {
                                // As with "0802", the first timing packet clears the charts, and
                                // here the PPG chart too.
                                hintDialog.dismiss()
                                layou_xin.visibility = View.INVISIBLE
                                tv_status.text = "离座停止测量"
                                ecgview.reset()
                                ppgview.reset()
                                showEcgValues = ArrayList()
                                showPpgValues = ArrayList()
                                isFistData = false
                                showEcgIndex = 0
                                showPpgIndex = 0
                            }

                            if (startIndex == 3) {
                                if (!isSendData) {
                                    setDataToUser()

                                }
                            }
                        }
                        // 前段为心电数据，其后为ppg数据
                        if (data.size==182){
                            var i=2
                            val ecgValues = ArrayList<Int>()
                            val ppgValues = ArrayList<Int>()
                            while (i<=180){
                                val pinJie2ByteToInt = FormatUtil.pinJie2ByteToInt(data[i], data[i + 1])
                                //显示这一条
                                if (i<=60){
                                    ecgValues.add(pinJie2ByteToInt)
                                }else if (i<=120){
                                    ppgValues.add(pinJie2ByteToInt)
                                }
                                i+=2
                            }
                            this.runOnUiThread {
                                showEcgValues.addAll(ecgValues)
                                showPpgValues.addAll(ppgValues)
                            }

                        }

                    }
                }

            }
        }
    }

    /**
     * Built on first use. Choice 1 sets isFinish and returns to MainActivity; any other choice
     * only closes the dialog and leaves the measurement running.
     */
    private val hintDialog: CommonDialog by lazy {
        CommonDialog(mContext, false, "监测到您已离座，是否退出监测？", "您可以到如厕记录查看本次测量结果或选择继续监测，测量时间低于35s记录将不会上传哦", "继续监测", "退出") { it ->
            if (it == 1) {
                isFinish = true
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }

        }
    }

    /**
     * 设备断开连接弹窗
     */

    val disConnetDialog: DeviceDisConnetDialog by lazy {
        // Its callback sets isFinish, which stops the timer's drawing, and returns to
        // MainActivity.
        DeviceDisConnetDialog(mContext) {
            this@EcgIngMainActivity.runOnUiThread {
                isFinish = true
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }
        }
    }

    override fun onBackPressed() {
        onback()
    }

    /**
     * 停止测量
     */
    private fun onback() {
        // Choice 1 stops drawing and closes both dialogs. It posts "Ii" only if a run of 35 s or
        // more has ended, then posts "Z1", closes BLE and returns to MainActivity. Any other
        // choice changes nothing.
        val dialog = CommonDialog(mContext, true, "温馨提示", "是否离开实时监测？", "取消", "离开") { it ->
            if (it == 1) {
                isFinish = true
                disConnetDialog.dismiss()
                hintDialog.dismiss()
                if (isRefresh) {
                    Bus.send(PostEventBus("Ii"))
                }
                Bus.send(PostEventBus("Z1"))
                BLEManager.getInstance(mContext).onColse()
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }
        }
        dialog.show()
    }

    /**
     * Cancels and nulls the timer and detaches the BLE listener so no callbacks reach destroyed
     * views. BLE is closed here as well, even if onback already closed it.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
        if (mShowEcgTimer != null) {
            mShowEcgTimer!!.cancel()
            mShowEcgTimer = null
        }
        BLEManager.getInstance(mContext).setmBleCharacteristicChangeListener(null)
        BLEManager.getInstance(mContext).onColse()
    }
}
