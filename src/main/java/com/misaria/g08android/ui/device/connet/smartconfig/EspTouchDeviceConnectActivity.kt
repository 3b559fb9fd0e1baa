/*
 * Pairs a device with the phone's Wi-Fi through Esptouch smart config, while the presenter
 * registers the bind with the server. initData starts an EsptouchAsyncTask with the SSID, BSSID
 * and password from the intent, and calls presenter.bindG08 at the same time. When the bind
 * request succeeds, a staged progress bar starts. Status polling also begins, either 15 s later or
 * as soon as the Esptouch listener reports a device address, whichever comes first. isStarting
 * keeps that first poll from being issued twice, and isDestroyable stops pending delayed polls.
 * Poll results, the flag deviceConnectOk and the stage timers together decide whether the flow
 * ends on the success or the failure screen.
 */
package com.misaria.g08android.ui.device.connet.smartconfig

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceBindEntity
import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.DeviceConnetPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.connet.DeviceConnectFailedActivity
import com.misaria.g08android.ui.device.connet.DeviceConnectSucActivity
import com.misaria.g08android.ui.device.connet.esptouch.EspWifiAdminSimple
import com.misaria.g08android.ui.device.connet.esptouch.EsptouchTask
import com.misaria.g08android.ui.device.connet.esptouch.IEsptouchListener
import com.misaria.g08android.ui.device.connet.esptouch.IEsptouchResult
import com.misaria.g08android.ui.device.connet.esptouch.IEsptouchTask
import com.misaria.g08android.utils.MANServiceUtils
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.DeleteDialog
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.utils.WifiManagerUtils
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_device_connect.*
import java.lang.ref.WeakReference

class EspTouchDeviceConnectActivity :
    BaseMvpActivity<G08Contracts.DeviceConnetModel, G08Contracts.DeviceConnetView, G08Contracts.DeviceConnetPresenter>(),
    G08Contracts.DeviceConnetView {
    /**
     * Nullable product info from the intent; it is only shown by name and forwarded to the success
     * screen.
     */
    private var mData: ProductAddInfo? = null
    private var mWifiAdmin: EspWifiAdminSimple? = null
    /**
     * Created once in initData; the back dialog, the failure and success paths and onDestroy all
     * stop it through cancelEsptouch.
     */
    var mTask: EsptouchAsyncTask? = null
    var bindEntity: DeviceBindEntity? = null
    /**
     * Host address from the first Esptouch result; it stays null until then, so a poll started by
     * the 15 s fallback sends null here.
     */
    var deviceAddress: String? = null
    /**
     * Read in initData and force-unwrapped in every status poll.
     */
    var phoneIp: String? = null
    private var deviceConnectOk = false// 判断设备是否连接完成
    /**
     * Set by the terminal statuses and by onDestroy; delayed status polls check it before they
     * fire.
     */
    private var isDestroyable = false
    /**
     * Holds whichever progress stage is running; each stage replaces it, so onDestroy cancels only
     * the current one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * startTime and stopTime give the elapsed time reported in onDestroy.
     */
    private var startTime: Long = 0L
    private var stopTime: Long = 0L
    override fun createPresenter(): G08Contracts.DeviceConnetPresenter {
        return DeviceConnetPresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "连接设备"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // With dark mode on, the status bar icons are left light; otherwise they are switched to
        // dark so they show on the transparent bar.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Because the status bar is transparent, this placeholder view is given the system bar
        // height so content starts below it.
        view_status_bar.setWidthHeight(
            view_status_bar.width,
            BarUtils.getStatusBarHeight()
        )
        startTime = TimeUtils.getNowMills()
    }

    override fun initData() {
        MANServiceUtils.send("7-SmartConfig-binding-view", 0L, "DeviceConnect", null)
        mWifiAdmin = EspWifiAdminSimple(mContext)
        // A safe cast, so a missing extra leaves mData null; the cast of bindEntity below is
        // non-null and throws if that extra is absent.
        mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo?
        phoneIp = WifiManagerUtils.getIPAddress(mContext)
        bindEntity = intent.getSerializableExtra("bindEntity") as DeviceBindEntity
        val g08BindEntity = G08BindEntity()
        // The bind request and every poll use the upper-cased BSSID, while the Esptouch task
        // receives apBssid unchanged.
        g08BindEntity.bssid = bindEntity?.apBssid?.toUpperCase()
        g08BindEntity.ssid = bindEntity?.apSsid
        g08BindEntity.phoneAddress = phoneIp
        g08BindEntity.type = "smartconfig"
        g08BindEntity.serialNumber = bindEntity?.serial_number
        g08BindEntity.familyId = bindEntity?.familyId
        mTask = EsptouchAsyncTask(this)
        mTask?.myListener = myListener

        // The argument order must match doInBackground, which reads index 0 as the SSID (converted
        // by the Wi-Fi helper), 1 as the BSSID and 2 as the password.
        mTask?.execute(
            mWifiAdmin?.getWifiConnectedSsidAscii(bindEntity?.apSsid),
            bindEntity?.apBssid,
            bindEntity?.apPassword
        )
        tv_wifi.text = bindEntity?.apSsid
        tv_product_name.text = mData?.getName()
        tv_connect.text = "正在配置网络,请耐心等待..."
        // The outcome comes back through bindG08ResultSucceed or bindG08ResultFail.
        presenter.bindG08(g08BindEntity)
    }

    override fun initEvent() {
        // Leaving only after confirmation, the callback stops the broadcast before finishing so
        // the task does not outlive the page.
        iv_back.setOnClickListener {
            DeleteDialog(
                mContext,
                "注意！",
                "离开本页面会终止设备连接，确认离开？"
            ) {
                mTask?.cancelEsptouch()
                finish()
            }.show()
        }
    }

    /**
     * Starts the stage-one progress timer and schedules a fallback first poll after 15 s. The poll
     * is skipped if the Esptouch listener already started polling or the page has ended.
     */
    override fun bindG08ResultSucceed() {
        loadProgress()
        Handler().postDelayed({
            if (!isStarting && !isDestroyable) {
                presenter?.getBindG08Status(
                    bindEntity?.apBssid!!.toUpperCase(),
                    phoneIp!!,
                    deviceAddress,
                    bindEntity?.serial_number!!
                )
                isStarting = true
            }
        }, 15 * 1000)
    }

    /**
     * Marks step one as failed and stops the broadcast, then leaves the result on screen for 3 s
     * before opening the failure screen.
     */
    override fun bindG08ResultFail() {
        pb_loading1.visibility = View.GONE
        image_status1.visibility = View.VISIBLE
        image_status1.setImageResource(R.mipmap.ic_connect_no)
        tv_status1.text = "连接设备失败"
        mTask?.cancelEsptouch()
        Handler().postDelayed({
            toDeviceConnectFailed()
        }, 3000)
    }

    /**
     * Passes source, type and serial number to the failure screen and finishes, so back navigation
     * does not return to this page.
     */
    private fun toDeviceConnectFailed() {
        val intent = Intent(mContext, DeviceConnectFailedActivity::class.java)
        intent.putExtra("source_type", bindEntity?.source)
        intent.putExtra("type", "SmartConfig")
        intent.putExtra("serial_number", bindEntity?.serial_number)
        startActivity(intent)
        finish()
    }

    /**
     * Becomes true once the first poll is sent; it guards only that first call, and the re-polls
     * for "waiting" do not check it.
     */
    var isStarting = false
    /**
     * Any status not matched below is ignored, which also ends the poll chain because nothing
     * schedules another request.
     */
    override fun getBindG08StatusResultSucceed(status: String) {
        when (status) {
            "waiting" -> {
                // The server has not settled yet, so the same poll is repeated every 3 s until a
                // different status arrives or isDestroyable is set.
                Handler().postDelayed({
                    if (!isDestroyable) {
                        presenter?.getBindG08Status(
                            bindEntity?.apBssid!!.toUpperCase(),
                            phoneIp!!,
                            deviceAddress,
                            bindEntity?.serial_number!!
                        )
                    }
                }, 3 * 1000)
            }
            "success" -> {
                // This branch does not navigate; the running progress timer sees deviceConnectOk
                // on its next tick and finishes the bar, then opens the success screen.
                deviceConnectOk = true
                isDestroyable = true
                pb_loading1.visibility = View.GONE
                image_status1.visibility = View.VISIBLE
                tv_status1.text = "设备连接成功"
                layou_status2.visibility = View.VISIBLE
                pb_loading2.visibility = View.GONE
                image_status2.visibility = View.VISIBLE
                image_status2.setImageResource(R.mipmap.icon_con_suc)
                tv_status2.text = "向设备传输信息成功"
                layou_status3.visibility = View.VISIBLE
                image_status3.visibility = View.VISIBLE
                image_status3.setImageResource(R.mipmap.icon_con_suc)
                tv_status3.text = "连接设备网络成功"
            }
            "expired" -> {
                // Marks steps two and three as failed, stops the broadcast and goes straight to
                // the failure screen.
                isDestroyable = true
                layou_status2.visibility = View.VISIBLE
                pb_loading2.visibility = View.GONE
                image_status2.visibility = View.VISIBLE
                image_status2.setImageResource(R.mipmap.ic_connect_no)
                tv_status2.text = "向设备传输信息失败"
                layou_status3.visibility = View.VISIBLE
                image_status3.visibility = View.VISIBLE
                image_status3.setImageResource(R.mipmap.ic_connect_no)
                tv_status3.text = "连接设备网络失败"
                mTask?.cancelEsptouch()
                toDeviceConnectFailed()
            }
            "already_bond_other_device" -> {
                // The account already has a device of this type; the flow ends with a toast and
                // closes this page.
                isDestroyable = true
                showToast("检测到您已绑定该类型设备，请更换用户绑定", Toast.LENGTH_LONG)
                mTask?.cancelEsptouch()
                finish()
            }
        }
    }

    /**
     * For "already_bond_by_other" a dialog appears, and button index 1 also starts the phone-call
     * permission flow; both buttons return to MainActivity. Any other non-null status is shown as
     * a toast, and null is ignored; in neither case is another poll scheduled.
     */
    override fun getBindG08StatusResultFail(status: String?) {
        if (status == "already_bond_by_other") {
            CommonDialog(
                mContext,
                true, "注意！", "该设备已被绑定，如需解绑请联系客服。客服电话：400-555-0199", "取消", "确定"
            ) {
                if (it == 1) {
                    checkPermission()
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                } else {
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                }
            }.show()
        } else {
            if (status != null) {
                showToast(status, Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Stage one runs for 60 s with 1 s ticks. It either hands over to loadProgress3 once
     * connected, or to loadProgres2 when the bar reaches 90.
     */
    private fun loadProgress() {
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millicount: Long) {
                // Maps the 60 s countdown onto the bar as 101 - remaining/600: about 1 at 60000 ms
                // left, 51 at 30000 ms. Stage two starts on the first tick where the value reaches
                // 90, which means 7199 ms left or less.
                var mprogress = 101 - (millicount / 600).toInt()
                // Cancelling inside onTick stops further ticks, so only the next stage keeps
                // moving the bar.
                if (deviceConnectOk) {
                    countDownTimer!!.cancel()
                    loadProgress3(mprogress)
                } else {
                    progress.progress = mprogress
                    if (mprogress >= 90) {
                        countDownTimer!!.cancel()
                        loadProgres2()
                    }
                }
            }

            // Left empty because the hand-over at 90 happens about 7 s before this timer would
            // end.
            override fun onFinish() {
            }
        }.start()
    }

    /**
     * Stage two runs for 30 s and maps the time left as 100 - remaining/3000: 30000 ms gives 90,
     * 15000 gives 95 and 5000 gives 99. Reaching 30 s without connecting counts as a timeout.
     */
    private fun loadProgres2() {
        countDownTimer = object : CountDownTimer(30 * 1000, 1000) {
            override fun onTick(millicount: Long) {
                var mprogress = 100 - (millicount / 3000).toInt()
                if (deviceConnectOk) {
                    countDownTimer?.cancel()
                    // A value above 98, meaning less than 6000 ms left, skips the fill animation
                    // and opens the success screen at once.
                    if (mprogress > 98) {
                        connetOK()
                    } else {
                        loadProgress3(mprogress)
                    }
                } else {
                    progress.progress = mprogress
                }
            }

            // Reached only if deviceConnectOk was never set during the 30 s; the screen shows
            // failure for steps two and three, then leaves for the failure screen.
            override fun onFinish() {
                if (!deviceConnectOk) {
                    progress.visibility = View.GONE
                    countDownTimer?.cancel()
                    layou_status2.visibility = View.VISIBLE
                    pb_loading2.visibility = View.GONE
                    image_status2.visibility = View.VISIBLE
                    image_status2.setImageResource(R.mipmap.ic_connect_no)
                    tv_status2.text = "向设备传输信息失败"
                    layou_status3.visibility = View.VISIBLE
                    pb_loading3.visibility = View.GONE
                    image_status3.visibility = View.VISIBLE
                    image_status3.setImageResource(R.mipmap.ic_connect_no)
                    tv_status3.text = "设备连接网络失败"
                    mTask?.cancelEsptouch()
                    toDeviceConnectFailed()
                }
            }

        }.start()
    }

    private fun loadProgress3(mprogress: Int) {
        var length = 0
        var countTime = 0.0
        if (mprogress < 50) {
            length = 35
        } else if (50 <= mprogress && mprogress <= 90) {
            length = ((100 - mprogress) * 0.7).toInt()
        } else {
            length = 15
        }
        countTime = (4 * (100 - mprogress) / length).toDouble()
        countDownTimer = object : CountDownTimer(length * 100.toLong(), 400) {
            override fun onTick(millicount: Long) {
                progress.progress = (progress.progress + countTime + 1).toInt()
            }

            override fun onFinish() {
                connetOK()
            }
        }.start()
    }

    /**
     * Stops the broadcast and forwards product, source, SSID, type and serial number to the
     * success screen, then finishes this page.
     */
    fun connetOK() {
        mTask?.cancelEsptouch()
        val intent = Intent(mContext, DeviceConnectSucActivity::class.java)
        intent.putExtra("ProductAddInfo", mData)
        intent.putExtra("source_type", bindEntity?.source)
        intent.putExtra("ssid", bindEntity?.apSsid)
        intent.putExtra("type", "SmartConfig")
        intent.putExtra("serial_number", bindEntity?.serial_number)
        startActivity(intent)
        finish()
    }

    /**
     * esptouch 回调
     */
    private val myListener = object : IEsptouchListener {
        // Called for each device found by the Esptouch task. The work is moved to the UI thread
        // because it changes views.
        override fun onEsptouchResultAdded(result: IEsptouchResult?) {
            runOnUiThread {
                // Results are dropped unless this screen is the one in front.
                if (ActivityUtils.getTopActivity() == this@EspTouchDeviceConnectActivity) {
                    deviceAddress = result!!.inetAddress.hostAddress
                    // 设备连接成功
                    pb_loading1.visibility = View.GONE
                    image_status1.visibility = View.VISIBLE
                    tv_status1.text = "设备连接成功"
                    image_status2.setImageResource(R.mipmap.icon_con_suc)
                    layou_status2.visibility = View.VISIBLE
                    pb_loading2.visibility = View.VISIBLE
                    image_status2.visibility = View.GONE
                    tv_status2.text = "向设备传输信息中..."
                    // The first result starts polling right away instead of waiting for the 15 s
                    // fallback in bindG08ResultSucceed.
                    if (!isStarting) {
                        presenter?.getBindG08Status(
                            bindEntity?.apBssid!!.toUpperCase(),
                            phoneIp!!,
                            deviceAddress,
                            bindEntity?.serial_number!!
                        )
                        isStarting = true
                    }
                }
            }
        }
    }


    private fun checkPermission() {
        PermissionDialog(
            mContext,
            "提示",
            "拨打电话权限使用说明：\n帮助您在本平台中拨打电话以进行咨询服务",
            "确定",
            arrayOf(Manifest.permission.CALL_PHONE)
        ) {}
        // Asks for CALL_PHONE; when granted, dials the support line directly with ACTION_CALL and
        // finishes, and when denied shows a toast. The rationale callback re-requests the
        // permission.
        PermissionUtils.permission(Manifest.permission.CALL_PHONE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                //直接拨号不需要跳转拨号界面
                Intent().apply {
                    action = Intent.ACTION_CALL
                    data = Uri.parse("tel:" + "400-555-0199")
                    startActivity(this)
                    finish()
                }
            }

            override fun onDenied() {
                showToast("权限被拒绝，拨打电话功能将无法使用", Toast.LENGTH_LONG)
            }
        }).rationale { _, request ->
            request.again(true)
        }.request()
    }


    /**
     * Sets isDestroyable so that pending Handler polls skip their request. It also reports the
     * milliseconds since initView, then cancels the current timer and the broadcast.
     */
    override fun onDestroy() {
        super.onDestroy()
        isDestroyable = true
        stopTime = TimeUtils.getNowMills()
        MANServiceUtils.send(
            "7-SmartConfig-binding-time",
            stopTime - startTime,
            "DeviceConnect",
            null
        )
        countDownTimer?.cancel()
        if (mTask != null) {
            LogUtils.d("progress dialog is canceled")
            mTask?.cancelEsptouch()
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the running task does not keep a
     * finished activity reachable.
     */
    class EsptouchAsyncTask(activity: EspTouchDeviceConnectActivity) :
        AsyncTask<String, Void, IEsptouchResult>() {

        private val mLock = Any()
        var mEsptouchTask: IEsptouchTask? = null

        var myListener: IEsptouchListener? = null
        private val activityReference: WeakReference<EspTouchDeviceConnectActivity> =
            WeakReference<EspTouchDeviceConnectActivity>(activity)

        /**
         * Cancels the AsyncTask with interruption and interrupts the Esptouch task if it was
         * created; calling it more than once is harmless for these calls.
         */
        fun cancelEsptouch() {
            cancel(true)
            if (mEsptouchTask != null) {
                mEsptouchTask?.interrupt()
            }
        }

        override fun onPreExecute() {}
        /**
         * Only creating the task is done under mLock; the blocking executeForResult runs outside
         * it. If the activity is already gone, no task is made and the result is null.
         */
        override fun doInBackground(vararg params: String): IEsptouchResult? {
            synchronized(mLock) {
                val apSsid: String? = params[0]
                val apBssid: String? = params[1]
                val apPassword: String? = params[2]
                val activity = activityReference.get()
                if (activity != null) {
                    mEsptouchTask =
                        EsptouchTask(apSsid, apBssid, apPassword, activity.getApplicationContext())
                    mEsptouchTask?.setPackageBroadcast(false)
                    // The listener must be set on the AsyncTask before execute, as initData does,
                    // or results reach no one.
                    mEsptouchTask?.setEsptouchListener(myListener)
                }
            }

            return mEsptouchTask?.executeForResult()
        }

        /**
         * Results are handled only through the listener, so the final result is not used here.
         */
        override fun onPostExecute(result: IEsptouchResult) {}


    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_connect
    }
}
