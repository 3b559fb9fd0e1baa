/*
 * Runs the last step of adding a device over Bluetooth. It registers the bind with the server,
 * pushes the Wi-Fi credentials to the device over BLE, then polls the server until the bind
 * succeeds, expires or is refused. initData builds a G08BindEntity from the intent and calls
 * presenter.bindG08. On success it sends the credentials, reconnecting first if needed, and starts
 * a fallback timer and the progress animation. Polling starts once, from bindSucceed or from the
 * fallback timer, and repeats every 3 s while the status is "waiting". The flag deviceConnectOk
 * moves the progress timers to the completion animation, and isDestroyable stops every guarded
 * delayed retry.
 */
package com.misaria.g08android.ui.device.connet.bluetooth

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.DeviceBindEntity
import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.DeviceConnetPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.connet.DeviceConnectFailedActivity
import com.misaria.g08android.ui.device.connet.DeviceConnectSucActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.ble.BLEManager
import com.misaria.g08android.utils.ble.BleBindResultListener
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.DeleteDialog
import com.en.libcommon.utils.WifiManagerUtils
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

import java.io.Serializable
import java.util.HashMap

/**
 * Receives two kinds of callback: presenter results (bind request and status query) and BLEManager
 * bind results (bindSucceed, binError). Both kinds drive the same state fields below.
 */
class BluethoothDeviceConnectActivity :
    BaseMvpActivity<G08Contracts.DeviceConnetModel, G08Contracts.DeviceConnetView, G08Contracts.DeviceConnetPresenter>(),
    G08Contracts.DeviceConnetView, BleBindResultListener {
    /**
     * Nothing here reacts to the start notification; progress is driven by bindSucceed and
     * binError instead.
     */
    override fun onBindStarted(success: Boolean) {

    }

    override fun createPresenter(): G08Contracts.DeviceConnetPresenter {
        return DeviceConnetPresenter()
    }
    /**
     * Once true, the guarded delayed tasks (BLE reconnect, status polling, fallback start) stop
     * rescheduling themselves. It is set by the terminal status results and by onDestroy.
     */
    private var isDestroyable = false
    private var mData: ProductAddInfo? = null
    /**
     * Read once in initData and sent both in the bind entity and in every status query, where the
     * !! requires it to be non-null.
     */
    private var phoneIp: String? = null
    /**
     * Both bindSucceed and the aotoGetStatus timer try to start status polling; this flag lets
     * only the first of them do it.
     */
    private var isStarting = false
    /**
     * Set only by the "success" status. The progress timers check it on every tick to switch to
     * the completion animation.
     */
    private var deviceConnectOk = false  //设备连接网络状态
    private var deviceAddress: String? = null
    private var failType: String? = null
    private var bindEntity: DeviceBindEntity? = null
    /**
     * Every branch that tests this field treats any value other than 0 as the Oble protocol.
     */
    private var type = 0   //type 0 Ble 协议 1 Oble协议

    //统计
    private var startTime = 0L
    /**
     * onDestroy reports stopTime - startTime, in milliseconds, as the binding duration.
     */
    private var stopTime = 0L

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "连接设备"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Resizes the placeholder view to the system status bar height and keeps its current
        // width, so the transparent bar does not cover the layout.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(
                R.id.view_status_bar
            ).width, BarUtils.getStatusBarHeight()
        )
        // Captured here so that the reported duration covers the whole stay on this page, up to
        // onDestroy.
        startTime = TimeUtils.getNowMills()
        // Step one is drawn as completed and step two as in progress as soon as the view is built.
        findViewById<ProgressBar>(R.id.pb_loading1).visibility = View.GONE
        findViewById<ImageView>(R.id.image_status1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_status1).text = "设备蓝牙连接成功"
        findViewById<LinearLayout>(R.id.layou_status2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_status2).visibility = View.GONE
        findViewById<TextView>(R.id.tv_status2).text = "设备连接网络中..."
        BLEManager.getInstance(mContext).setBind(true)
    }

    override fun initData() {
        // Both extras are cast without a null check, so a caller that omits ProductAddInfo or
        // bindEntity makes this throw.
        mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
        phoneIp = WifiManagerUtils.getIPAddress(mContext)
        bindEntity =
            intent.getSerializableExtra("bindEntity") as DeviceBindEntity
        type = intent.getIntExtra("type", 0)
        var entity = G08BindEntity()
        // The BSSID is uppercased here and again in getBindStatus, so the bind request and the
        // status queries send the same form.
        entity.bssid = bindEntity?.apBssid?.uppercase()
        entity.ssid = bindEntity?.apSsid
        entity.phoneAddress = phoneIp
        // The analytics event names depend on the protocol: type 0 sends the Ble event and
        // anything else sends the Oble event.
        if (type == 0) {
            entity.type = "ble"
            MANServiceUtils.send("7-Ble-binding-view", 0, "BluethoothDevice", null)
        } else {
            entity.type = "oble"
            MANServiceUtils.send("7-Oble-binding-view", 0, "BluethoothDevice", null)
        }
        val pLoad = HashMap<String, String>()
        // The !! throws if the bind entity or its serial number is missing; the later analytics
        // payloads rely on the same value.
        pLoad["serial_number"] = bindEntity?.serial_number!!
        MANServiceUtils.send("all-binding-view", 0, "BluethoothDevice", pLoad)
        entity.serialNumber = bindEntity?.serial_number
        entity.familyId = bindEntity?.familyId
        findViewById<TextView>(R.id.tv_wifi).text = bindEntity?.apSsid
        findViewById<TextView>(R.id.tv_product_name).text = mData?.name
        findViewById<TextView>(R.id.tv_connect).text = "正在配置网络,请耐心等待..."
        // The result returns through bindG08ResultSucceed or bindG08ResultFail; nothing else
        // starts until one of them runs.
        presenter.bindG08(entity)
    }

    override fun initEvent() {
        // This icon is the only user exit, because onBackPressed is empty. The page finishes only
        // if the user confirms in the dialog.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // 创建并显示对话框
            val dialog = DeleteDialog(mContext, "注意！", "离开本页面会终止设备连接，确认离开？"
            ) {
                finish()
            }
            dialog.show()
        }
    }

    /**
     * 检查设备蓝牙的连接状态，如果连接正常就发送 否则就重连并在5s后重试
     */
    private fun timeReConnetLoop() {
        if (BLEManager.getInstance(mContext).isConnect) {
            send()
        } else {
            BLEManager.getInstance(mContext).connectBluetoothDevice()
            // Example: if the link comes back 12 s after the first check, the checks run at 0, 5,
            // 10 and 15 s, and send runs at 15 s.
            Handler().postDelayed({
                if (!isDestroyable) {
                    timeReConnetLoop()
                }
            }, 5000)
        }
    }

    private fun send() {
        // Passes the serial number, SSID and password. This activity is the listener, so the
        // outcome comes back as bindSucceed or binError.
        BLEManager.getInstance(mContext).bindDevice(
            bindEntity?.serial_number, bindEntity?.apSsid, bindEntity?.apPassword, this@BluethoothDeviceConnectActivity
        )
    }

    /**
     * 绑定接口成功后，蓝牙已连接就发送绑定指令，否则循环重连后再发送
     */
    override fun bindG08ResultSucceed() {
        if (BLEManager.getInstance(mContext).isConnect) {
            send()
        } else {
            timeReConnetLoop()
        }
        // The fallback timer and the progress animation start at once, whether or not the BLE send
        // has happened yet. The animation timeline is therefore measured from the server bind
        // success.
        aotoGetStatus()
        loadProgress()
    }

    override fun bindG08ResultFail() {
        // Code 998 marks a failure of the server bind request itself, before any BLE step.
        failType = "错误码：998"
        connetFail()
    }

    private fun getBindStatus() {
        // Each call sends one query. getBindG08StatusResultSucceed and getBindG08StatusResultFail
        // then decide whether to schedule the next one. The !! operators require the BSSID, the
        // phone IP and the serial number to be present.
        presenter.getBindG08Status(
            bindEntity?.apBssid!!.uppercase(),
            phoneIp!!,
            deviceAddress,
            bindEntity?.serial_number!!
        )
    }

    /**
     * 蓝牙绑定指令反馈成功，更新界面并开始查询绑定状态
     */
    override fun bindSucceed() {
        // The Bluetooth callback may arrive off the main thread, so the view updates and the
        // polling start below are posted to the main thread.
        runOnUiThread {
            findViewById<LinearLayout>(R.id.layou_status2).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
            findViewById<ImageView>(R.id.image_status2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.icon_con_suc)
            findViewById<TextView>(R.id.tv_status2).text = "设备连接网络成功"
            // 显示第三步状态
            findViewById<LinearLayout>(R.id.layou_status3).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_loading3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_status3).visibility = View.GONE
            findViewById<TextView>(R.id.tv_status3).text = "设备绑定中..."
            // Polling starts only if the fallback timer has not started it already and the page
            // has not reached a terminal state.
            if (!isStarting && !isDestroyable) {
                isStarting = true
                getBindStatus()
            }
        }
    }

    override fun binError(result: String) {
        runOnUiThread {
            failType = result
            // A result containing "410" also posts PostEventBus("Gg") on Bus before the common
            // failure path. The result text becomes failType and is shown on the failure screen.
            if (result.contains("410")) {
                Bus.send(PostEventBus("Gg"))
            }
            connetFail()
        }
    }

    /**
     * Marks step two as failed, then opens the failure screen after 500 ms so that the failed
     * state is visible briefly. It is reached from binError, on the UI thread, and from
     * bindG08ResultFail.
     */
    private fun connetFail() {
        //设备网络连接失败，
        findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
        findViewById<ImageView>(R.id.image_status2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_connect_no)
        findViewById<TextView>(R.id.tv_status2).text = "设备连接网络失败"
        Handler().postDelayed({
            toDeviceConnectFailed()
        }, 500)
    }

    /**
     * 连接失败
     */
    private fun toDeviceConnectFailed() {
        //统计
        val pLoad = HashMap<String, String>()
        // When no code was set, the failure reason defaults to "未知原因". The current BLE link state
        // is recorded as the string "true" or "false".
        pLoad["serial_number"] = bindEntity?.serial_number!!
        if (failType != null) {
            pLoad["failType"] = failType!!
        } else {
            pLoad["failType"] = "未知原因"
        }
        if (BLEManager.getInstance(mContext)
                .isConnect
        ) {
            pLoad["device_conect_status"] = "true"
        } else {
            pLoad["device_conect_status"] = "false"
        }
        MANServiceUtils.send("all-binding-failed", 0, "BluethoothDevice", pLoad)
        // The failure screen receives the source, the serial number, the label "Ble" or "Oble" and
        // failType, which may be null. This page then finishes.
        val intent = Intent(mContext, DeviceConnectFailedActivity::class.java)
        intent.putExtra("source_type", bindEntity?.source)
        intent.putExtra("serial_number", bindEntity?.serial_number)
        if (type == 0) {
            intent.putExtra("type", "Ble")
        } else {
            intent.putExtra("type", "Oble")
        }
        intent.putExtra("failType", failType)
        startActivity(intent)
        finish()
    }

    /**
     * Ble协议10s、Oble协议5s后如果还没有开始查询，就自动请求绑定状态接口
     */
    private fun aotoGetStatus() {
        // Both branches run the same guarded check. Whichever fires first, this timer or
        // bindSucceed, starts polling, and the other does nothing.
        if (type == 0) {
            Handler().postDelayed({
                if (!isStarting && !isDestroyable) {
                    isStarting = true
                    getBindStatus()
                }
            }, 10000)
        } else {
            Handler().postDelayed({
                if (!isStarting && !isDestroyable) {
                    isStarting = true
                    getBindStatus()
                }
            }, 5 * 1000)
        }
    }

    /**
     * 根据绑定状态更新界面，waiting 时3s后重新查询
     */
    override fun getBindG08StatusResultSucceed(status: String) {

        // A status string not listed below matches no branch, so no retry is scheduled and polling
        // stops.
        when (status) {
            "waiting" -> {
                // Example: three "waiting" answers followed by "success" reach success about 9 s
                // after the first answer, plus the request times.
                Handler().postDelayed({
                    if (!isDestroyable) {
                        getBindStatus()
                    }
                }, 3000)
            }

            "success" -> {
                // Navigation does not happen here. The running progress timer sees deviceConnectOk
                // on its next tick and goes on through loadProgress3 or straight to connetOK.
                deviceConnectOk = true
                isDestroyable = true
                findViewById<LinearLayout>(R.id.layou_status2).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                findViewById<ImageView>(R.id.image_status2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.icon_con_suc)
                findViewById<TextView>(R.id.tv_status2).text = "设备连接网络成功"
                findViewById<LinearLayout>(R.id.layou_status3).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_loading3).visibility = View.GONE
                findViewById<ImageView>(R.id.image_status3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_status3).setImageResource(R.mipmap.icon_con_suc)
                findViewById<TextView>(R.id.tv_status3).text = "设备绑定成功"
            }

            "expired" -> {
                // Step two is switched to failed only if it is still spinning, so a success mark
                // already set by bindSucceed is kept. The failure then uses code 997.
                isDestroyable = true
                if (findViewById<ProgressBar>(R.id.pb_loading2).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.layou_status2).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                    findViewById<ImageView>(R.id.image_status2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_connect_no)
                    findViewById<TextView>(R.id.tv_status2).text = "设备连接网络失败"
                }
                findViewById<LinearLayout>(R.id.layou_status3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_status3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_status3).setImageResource(R.mipmap.ic_connect_no)
                findViewById<TextView>(R.id.tv_status3).text = "设备绑定失败"
                failType = "错误码：997"
                toDeviceConnectFailed()
            }

            "already_bond_other_device" -> {
                // Shows a toast and closes the page without opening the failure screen and without
                // sending the failure analytics.
                isDestroyable = true
                showToast("检测到您已绑定该类型设备，请更换用户绑定", 1)
                finish()
            }

        }
    }

    override fun getBindG08StatusResultFail(status: String?) {
        // Both dialog buttons return to MainActivity through finishToActivity, which closes the
        // activities above it. No further query is scheduled on this branch.
        if (status == "already_bond_by_other") {
            CommonDialog(
                mContext,
                true,
                "注意！",
                "该设备已被绑定，如需解绑请联系客服。客服电话：400-000-0000",
                "取消",
                "确定"
            ) {
                if (it == 1) {
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                } else {
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                }
            }.show()
        } else {
            // Any other failure status, null included, retries after 3 s and shows the status text
            // as a toast when there is one.
            Handler().postDelayed({
                if (!isDestroyable) {
                    getBindStatus()
                }
            }, 3000)
            status?.let { showToast(it, 1) }
        }
    }

    /**
     * 进度动画模拟，设备连接成功后转入完成动画
     */
    private var countDownTimer: CountDownTimer? = null

    private fun loadProgress() {
        var mprogress: Int
        // Runs 30 s with 300 ms ticks, and progress = 100 - remaining/300. At 30000 ms remaining
        // that is 0, and at 3000 ms remaining (27 s in) it is 90.
        countDownTimer = object : CountDownTimer((30 * 1000).toLong(), 300) {
            override fun onTick(millisUntilFinished: Long) {
                mprogress = (100 - (millisUntilFinished / 300)).toInt()
                if (deviceConnectOk) {  //设备连接成功进入第三页
                    countDownTimer!!.cancel()
                    loadProgress3(mprogress)
                } else {
                    findViewById<ProgressBar>(R.id.progress).progress = mprogress
                    // At 90 the fast animation stops and the slow one takes over, so the bar never
                    // reaches 100 without a success.
                    if (mprogress >= 90) {
                        countDownTimer!!.cancel()
                        loadProgres2()
                    }
                }
            }

            override fun onFinish() {
            }
        }.start()
    }

    /**
     * 设备连接网络慢的话显示的动画
     */
    private fun loadProgres2() {
        var mprogress: Int
        // Runs 30 s with 1 s ticks, and progress = 100 - remaining/3000. At 30000 ms remaining
        // that is 90, at 3000 ms it is 99, and below 3000 ms it is 100.
        countDownTimer = object : CountDownTimer((30 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mprogress = (100 - (millisUntilFinished / 3000)).toInt()
                if (deviceConnectOk) {  //设备连接成功进入第三页
                    countDownTimer?.cancel()
                    // If success arrives when the bar is already above 98, the completion
                    // animation is skipped and the success screen opens at once.
                    if (mprogress > 98) {
                        connetOK()
                        return
                    }
                    loadProgress3(mprogress)
                } else {
                    findViewById<ProgressBar>(R.id.progress).progress = mprogress
                }
            }

            // Reached only after about 27 s plus 30 s with no "success" status. It marks both
            // steps as failed with code 999.
            override fun onFinish() {
                if (!deviceConnectOk) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    countDownTimer?.cancel()
                    if (findViewById<ProgressBar>(R.id.pb_loading2).visibility
                        == View.VISIBLE
                    ) {
                        findViewById<LinearLayout>(R.id.layou_status2).visibility =
                            View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.GONE
                        findViewById<ImageView>(R.id.image_status2).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_connect_no)
                        findViewById<TextView>(R.id.tv_status2).text = "设备连接网络失败"
                    }
                    findViewById<LinearLayout>(R.id.layou_status3).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(R.id.pb_loading3).visibility = View.GONE
                    findViewById<ImageView>(R.id.image_status3).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.image_status3).setImageResource(R.mipmap.ic_connect_no)
                    findViewById<TextView>(R.id.tv_status3).text = "设备绑定失败"
                    failType = "错误码：999"
                    toDeviceConnectFailed()
                }
            }
        }.start()
    }

    /**
     * 设备连接成功后的动画
     */
    private fun loadProgress3(mprogress: Int) {
        var i: Int
        // The step count i depends on the current value. Below 50, i is 20; above 90, i is 10;
        // otherwise i is (100 - p) * 0.7. Example: p = 60 gives j = 40, i = 28, j1 = 1, and each
        // tick adds truncated j1 + 1.1, which is 2.
        val j = 100 - mprogress
        i = if (mprogress < 50) {
            20
        } else if (50 > mprogress || 90 < mprogress) {
            10
        } else {
            ((100 - mprogress) * 0.7).toInt()
        }
        val j1 = j / i
        // The timer runs for i × 100 ms with 100 ms ticks, so there are about i increments.
        // Example: p = 95 gives i = 10 and j1 = 0, so the bar grows by 1 per tick for 1 s.
        countDownTimer = object : CountDownTimer((i * 100).toLong(), 100) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<ProgressBar>(R.id.progress).progress =
                    (findViewById<ProgressBar>(R.id.progress).progress + j1 + 1.1).toInt()
            }

            override fun onFinish() {
                // The success screen opens only after this animation ends, whatever value the bar
                // has reached.
                connetOK()
            }
        }.start()
    }

    /**
     * Sends the success analytics event, then opens the success screen with the product info,
     * source, SSID, serial number and protocol label. This page then finishes.
     */
    internal fun connetOK() {
        //统计
        val pLoad = HashMap<String, String>()
        pLoad["serial_number"] = bindEntity?.serial_number!!
        MANServiceUtils.send("all-binding-success", 0, "BluethoothDevice", pLoad)
        val intent = Intent(mContext, DeviceConnectSucActivity::class.java)
        intent.putExtra("ProductAddInfo", mData as Serializable?)
        intent.putExtra("source_type", bindEntity?.source)
        intent.putExtra("ssid", bindEntity?.apSsid)
        intent.putExtra("serial_number", bindEntity?.serial_number)
        if (type == 0) {
            intent.putExtra("type", "Ble")
        } else {
            intent.putExtra("type", "Oble")
        }
        startActivity(intent)
        finish()
    }

    /**
     * 页面销毁，上报绑定耗时并取消定时器
     */
    override fun onDestroy() {
        super.onDestroy()
        // Setting the flag stops the pending guarded retries. The reported duration is measured
        // from the start time set in initView.
        isDestroyable = true
        //统计
        stopTime = TimeUtils.getNowMills()
        if (type == 0) {
            MANServiceUtils.send(
                "7-Ble-binding-time", stopTime - startTime, "BluethoothDevice", null
            )
        } else {
            MANServiceUtils.send(
                "7-Oble-binding-time", stopTime - startTime, "BluethoothDevice", null
            )
        }
        // Only the timer stored last is cancelled. Each animation stage replaces this field when
        // it starts.
        countDownTimer?.cancel()
    }

    /**
     * System back is swallowed. Leaving is possible only through the back icon's confirmation
     * dialog or a terminal result.
     */
    override fun onBackPressed() {
        //不允许返回
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_connect
    }
}
