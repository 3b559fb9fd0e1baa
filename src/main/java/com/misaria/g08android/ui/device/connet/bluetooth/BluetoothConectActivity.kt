/*
 * Drives one Bluetooth device-connection screen. It reads the device serial, product info, source
 * and type from the launching intent, makes sure Bluetooth, runtime permissions and location
 * services are ready, then asks the shared BLEManager to connect while showing progress on a bar.
 * Answers from the Bluetooth-enable and location-settings screens come back through
 * onActivityResult, keyed by request code, and the permission chain runs checkBluetoothPermission,
 * then checkPermission, then toGPS. A 25-second CountDownTimer polls BLEManager.isConnect; once
 * connected, a short second timer fills the bar and moves on to Wi-Fi setup or family choice,
 * while a timeout or listener error opens the failure screen, whose OK result restarts the
 * attempt.
 */
package com.misaria.g08android.ui.device.connet.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Parcelable
import android.provider.Settings
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.ui.device.connet.ChooseFamilyActivity
import com.misaria.g08android.ui.device.connet.WiFiSetConnetActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.utils.ble.BLEManager
import com.misaria.g08android.utils.ble.BleConnectResultListener
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.DeleteDialog
import com.en.libcommon.dialog.PermissionDialog
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_bluetooth_set.*

class BluetoothConectActivity : BaseMvpViewActivity() {

    // Holds whichever progress timer is running; loadProgress and loadProgress3 overwrite it, and
    // toFailed and onDestroy cancel it.
    private var countDownTimer: CountDownTimer? = null
    // Created once by innitListener and passed to every BLEManager connect call, so its callbacks
    // update this screen's text and route errors to toFailed.
    private var mBleConnectResultListener: BleConnectResultListener? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var serial_number: String? = null
    private var source: String? = null
    private var mData: ProductAddInfo? = null
    // True between onResume and onPause; toFailed opens the failure screen only while this is
    // true.
    private var isActivityShow = false
    // Set when the user confirms leaving; it blocks both the failure screen and the success
    // navigation from timer callbacks that fire after finish().
    private var isFinish = false

    // Request codes that onActivityResult uses to tell apart the location-settings,
    // Bluetooth-enable and retry results.
    private val BT_OPEN_GPS = 10008
    private val BT_OPEN_REQUIRE_CODE = 10009  //开启蓝牙跳转requestcode
    private val RETRY_CODE = 10001  //重试
    // 25000 ms total with a 250 ms tick gives 100 ticks, which loadProgress maps to bar values 1
    // to 100.
    private var mTime = 25 * 1000.toLong()  //进度条总时间
    private var mDwinTime = 250.toLong()  //进度条刷新间隔
    // stopTime minus startTime is sent as the connection duration when the second progress stage
    // ends; startTime is reset on each retry.
    private var stopTime = 0.toLong()  //连接完成时间
    private var startTime = 0.toLong()    // 开始连接时间

    // Stage tag sent with failure reports; it starts as search and both connet overloads switch it
    // to connect, so failures while scanning and while connecting are reported differently.
    private var bleStatus = "search"
    // Connection type from the intent, handed to BLEManager.setConnectType and forwarded to the
    // next screen.
    private var type = 0

    override fun initView() {
        super.initView()
        val tv_tab_title = findViewById<TextView>(R.id.tv_tab_title)
        tv_tab_title.text = "连接设备"

        // Icons are set dark in light mode and light in dark mode over the transparent bar, and
        // the placeholder view is then sized to the status bar height.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(getMContext())) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        setWidthHeight(view_status_bar, view_status_bar.width, BarUtils.getStatusBarHeight())

        // Start of the measured connection time reported as 11-time on success.
        startTime = TimeUtils.getNowMills()
    }

    override fun initData() {
        this.source = intent.getStringExtra("source_type")
        this.serial_number = intent.getStringExtra("serial_number")
        // The non-null cast means the launching intent must carry a ProductAddInfo extra.
        this.mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
        this.type = intent.getIntExtra("type", 0)
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // The singleton BLEManager is prepared for this session before any connect call: connect
        // type from the intent, bind and ECG flags cleared.
        BLEManager.getInstance(getMContext()).setConnectType(type)
        BLEManager.getInstance(getMContext()).setBind(false)
        BLEManager.getInstance(getMContext()).setEcgMoudel(false)

        //是否缓存
        deviceIsExist = BLEManager.getInstance(getMContext()).deviceIsExist(serial_number)
        //监听器
        innitListener()

        //蓝牙功能打开
        if (source != "bind_source") {
            // Outside bind_source the Bluetooth check starts 200 ms later on the main-thread
            // handler; bind_source already supplies a BluetoothDevice, so the timer and connection
            // start at once with no enable, permission or location checks.
            Handler().postDelayed({
                checkOpenBle()
            }, 200)
        } else {   //绑定蓝牙直接连接
            itemBluetoothDevice = intent.getParcelableExtra<Parcelable>("itemBluetoothDevice") as BluetoothDevice
            loadProgress()
            connet(itemBluetoothDevice!!)
        }


    }

    // Set in initData from BLEManager.deviceIsExist; when true the permission and location chain
    // is skipped and the connection goes straight by serial number.
    private var deviceIsExist = false

    override fun initEvent() {
        iv_back.setOnClickListener {
            onBack()
        }
    }



    override fun onBackPressed() {
        onBack()
    }


    private fun onBack() {

        // Leaving asks for confirmation; isFinish is set before finish() so timers still pending
        // do not open follow-up screens.
        DeleteDialog(getMContext(), "注意！", "离开本页面会中断设备连接，确认离开？") {

            isFinish = true
            finish()
        }.show()
    }


    private var itemBluetoothDevice: BluetoothDevice? = null

    override fun getActivityLayoutId(): Int {

        return R.layout.activity_bluetooth_set
    }


    //开始连接
    private fun connet(device: BluetoothDevice) {
        // Used on the bind_source path and its retries; logs a view event with the serial, which
        // must be non-null here.
        bleStatus = "connect"
        var map = HashMap<String, String>()
        map.put("serial_number", this.serial_number!!)
        MANServiceUtils.send("11-Connect-view", 0, "BluetoothConect", map)
        tv_connect.text = "正在连接设备，请稍后…"
        BLEManager.getInstance(getMContext()).connectBluetoothDevice(device, mBleConnectResultListener)

    }

    //开始连接
    private fun connet(serial_number: String) {
        // Used for a cached device or a retry outside bind_source; BLEManager looks the device up
        // by serial.
        bleStatus = "connect"
        var map = HashMap<String, String>()
        map.put("serial_number", serial_number)
        MANServiceUtils.send("11-Connect-view", 0, "BluetoothConect", map)
        tv_connect.text = "正在连接设备，请稍后…"
        BLEManager.getInstance(getMContext()).connectBluetoothDevice(serial_number, mBleConnectResultListener)

    }

    //获取第一段进度条 从0~进度条蓝牙成功位置
    private fun loadProgress() {
        // Progress counts elapsed ticks: at 25000 ms left it is 101-100=1, at 12500 ms left
        // 101-50=51, at 250 ms left 100. Connection is detected by polling BLEManager.isConnect on
        // each tick; when true the timer is cancelled and loadProgress3 continues from the current
        // value. Running out the full time without a connection counts as failure.
        countDownTimer = object : CountDownTimer(mTime, mDwinTime) {
            override fun onTick(millisUntilFinished: Long) {
                val mprogress = 101 - (millisUntilFinished / mDwinTime).toInt()

                if (BLEManager.getInstance(getMContext())!!.isConnect) {
                    //蓝牙连接上之后
                    countDownTimer!!.cancel()
                    loadProgress3(mprogress)
                } else {
                    progress.progress = mprogress
                }

            }

            override fun onFinish() {
                toFailed()
            }
        }
        countDownTimer!!.start()
    }

    // Shared failure path for timeout and listener errors. The timer is always cancelled, but the
    // failure screen opens only if the user is not leaving and the activity is visible; it is
    // started for a result so a retry comes back as RETRY_CODE.
    private fun toFailed() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        if (!isFinish && isActivityShow) {
            val map = HashMap<String, String>()

            map.put("serial_number", this.serial_number!!)
            // Tells the report whether failure came during search or connect.
            map.put("bleStatus", this.bleStatus)
            MANServiceUtils.send("12-connetct_no", 0, "BluetoothConect", map)
            val intent = Intent(getMContext(), BluetoothConnectFailedActivity::class.java)
            intent.putExtra("ProductAddInfo", this.mData)
            intent.putExtra("serial_number", this.serial_number)
            intent.putExtra("source_type", source)
            startActivityForResult(intent, RETRY_CODE)

        }
    }


    //得到第二段进度条 蓝牙成功定位位置~100%
    private fun loadProgress3(mprogress: Int) {

        //总长等分 分10次走完0.5s
        var step = ((100 - mprogress) / 10).toDouble()

        // 0.5s总时间 0.05s间隔时间
        countDownTimer = object : CountDownTimer(500, 50) {
            override fun onTick(millisUntilFinished: Long) {
                val p = (progress.progress + step + 1).toInt()
                progress.progress = p
            }

            // Unless the user is leaving, success and the time since startTime are reported, then
            // the next screen is picked by source: bind_source and sqrc_bluetooth_source go to
            // ChooseFamilyActivity, any other source to WiFiSetConnetActivity with source_type
            // passed on. This activity stays open underneath.
            override fun onFinish() {
                if (!isFinish) {
                    var map = HashMap<String, String>()
                    map.put("serial_number", this@BluetoothConectActivity.serial_number!!)
                    MANServiceUtils.send("12-connetct_ok", 0, "BluetoothConect", map)
                    stopTime = TimeUtils.getNowMills()
                    MANServiceUtils.send("11-time", stopTime - startTime, "BluetoothConect", map)
                    if (source != "bind_source" && source != "sqrc_bluetooth_source") {

                        val intent = Intent(getMContext(), WiFiSetConnetActivity::class.java)
                        intent.putExtra("ProductAddInfo", mData)
                        intent.putExtra("serial_number", this@BluetoothConectActivity.serial_number)
                        intent.putExtra("source_type", source)
                        intent.putExtra("type", type)
                        intent.putExtra("bind_type", "bluetooth_type")
                        startActivity(intent)
                    } else {

                        val intent = Intent(getMContext(), ChooseFamilyActivity::class.java)
                        intent.putExtra("ProductAddInfo", mData)
                        intent.putExtra("serial_number", this@BluetoothConectActivity.serial_number)
                        intent.putExtra("type", type)
                        intent.putExtra("bind_type", "bluetooth_type")
                        startActivity(intent)
                    }

                }

            }
        }
        countDownTimer!!.start()
    }

    // The null check keeps one listener instance for the activity's lifetime even if called again.
    private fun innitListener() {
        if (mBleConnectResultListener == null) {
            mBleConnectResultListener = object : BleConnectResultListener {

                // A failed scan start goes to toFailed at once instead of waiting for the
                // 25-second timeout.
                override fun onScanStarted(success: Boolean) {
                    if (success) {

                        tv_connect.text = "正在发现设备，请稍后…"
                    } else {

                        tv_connect.text = "发现设备失败"
                        toFailed()
                    }
                }

                override fun onConnectStarted(success: Boolean) {
                    if (success) {

                        tv_connect.text = "正在连接设备，请稍后…"
                    } else {

                        tv_connect.text = "蓝牙连接失败"
                        toFailed()
                    }
                }

                // Only the text changes here; moving to the next stage comes from the isConnect
                // polling in loadProgress.
                override fun onConnectSucceed() {
                    tv_connect.text = "发现服务成功，正在准备数据"
                }

                override fun onConnectError(result: String) {
                    toFailed()
                }

                // A disconnect only logs and posts a PostEventBus on the RxBus; this screen's own
                // state is not changed.
                override fun onDisConnect() {
                    LogUtils.e("设备断开连接")
                    Bus.send(PostEventBus("Yy"))
                }

                override fun onReConneting() {

                }
            }
        }
    }

    //检查蓝牙功能打开
    private fun checkOpenBle() {
        // No adapter means no Bluetooth hardware, so the screen closes. A disabled adapter
        // triggers the system enable request, whose answer arrives in onActivityResult under
        // BT_OPEN_REQUIRE_CODE.
        if (mBluetoothAdapter == null) {
            showToast("未发现蓝牙设备", 1)
            finish()
            return
        }
        if (!mBluetoothAdapter!!.isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BT_OPEN_REQUIRE_CODE)
        } else {  //开启后
            if (deviceIsExist) { //是否连接过
                LogUtils.e("serial_number=" + serial_number)
                loadProgress()
                //连接
                connet(serial_number!!)
            } else {
                //检测权限
                checkBluetoothPermission()
            }
        }
    }

    //第一步检测权限   蓝牙扫描权限
    private fun checkBluetoothPermission() {
        // From API 31 the runtime Bluetooth scan, advertise and connect permissions must be
        // granted before the location step; older versions go straight to checkPermission.
        if (Build.VERSION.SDK_INT >= 31) {
            PermissionDialog(
                getMContext(), "提示", "蓝牙、定位权限使用说明：\n用于实现设备的配网功能", "确定", arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE,
                    android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {}
            // The rationale listener always asks again. Denial shows a dialog whose second button
            // opens this app's settings page, and either button then finishes the activity.
            PermissionUtils.permission(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH_CONNECT
            )
                .callback(object : PermissionUtils.SimpleCallback {
                    //拒绝权限
                    override fun onDenied() {
                        CommonDialog(
                            getMContext(),
                            false,
                            "提示",
                            "蓝牙权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开",
                            "取消",
                            "去设置",
                        ) { index: Int ->
                            if (index == 1) {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.data = Uri.fromParts(
                                    "package",
                                    packageName, null
                                )
                                startActivity(intent)
                            }
                            finish()
                        }.show()
                    }

                    //允许权限
                    override fun onGranted() {
                        checkPermission()
                    }
                })
                .rationale(PermissionUtils.OnRationaleListener { _, shouldRequest -> shouldRequest.again(true) })
                .request()
        } else {
            checkPermission()
        }
    }

    //第二步检测权限 获取位置信息
    fun checkPermission() {
        // Fine location must be granted before scanning; on grant the chain moves to toGPS, and
        // denial ends the screen the same way as the Bluetooth step.
        PermissionUtils.permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
            .callback(object : PermissionUtils.SimpleCallback {
                //拒绝权限
                override fun onDenied() {
                    CommonDialog(
                        getMContext(),
                        false,
                        "提示",
                        "位置信息权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开",
                        "取消",
                        "去设置"
                    ) { index: Int ->
                        if (index == 1) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.fromParts(
                                "package",
                                packageName, null
                            )
                            startActivity(intent)
                        }
                        finish()
                    }.show()
                }

                //允许权限
                override fun onGranted() {
                    toGPS()
                }
            })
            .rationale(PermissionUtils.OnRationaleListener { _, shouldRequest -> shouldRequest.again(true) })
            .request()
    }


    //第三步打开GPS
    fun toGPS() {
        //打开GPS
        if (MyAndroidUtils.isLocServiceEnable(getMContext()!!)) {

            // With location services on, the timer starts and BLEManager connects by serial;
            // otherwise the user is sent to location settings and the answer returns as
            // BT_OPEN_GPS, while cancelling closes the screen.
            tv_connect.text = "正在搜索设备，请稍后…"
            loadProgress()
            //连接
            BLEManager.getInstance(getMContext()!!).connectBluetoothDevice(serial_number, mBleConnectResultListener)
        } else {
            CommonDialog(getMContext(), false, "提示", "为了您能正常连接到蓝牙设备，应用需要打开定位服务", "取消", "前往设置") { index: Int ->
                if (index == 1) {
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        BT_OPEN_GPS
                    )
                } else {
                    finish()
                }
            }.show()
        }
    }

    // Dispatch by request code. A retry restarts only when the failure screen returns RESULT_OK,
    // resetting startTime and reconnecting by device or by serial according to source; any other
    // result from it starts nothing new.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RETRY_CODE) {
            if (resultCode == RESULT_OK) {
                startTime = TimeUtils.getNowMills()
                loadProgress()
                //连接
                if (source == "bind_source") {
                    connet(itemBluetoothDevice!!)
                } else {
                    connet(serial_number!!)
                }
            }

        } else if (requestCode == BT_OPEN_REQUIRE_CODE) {   //开启蓝牙
            // Repeats checkOpenBle's enabled branch once the user has answered the enable request;
            // refusal closes the screen.
            if (mBluetoothAdapter!!.isEnabled) {  //蓝牙开启
                if (deviceIsExist) {//初始设备
                    loadProgress()
                    connet(serial_number!!)
                } else {
                    checkBluetoothPermission()
                }
            } else {
                finish()
                showToast("蓝牙开启失败，暂无法使用相关功能", 1)
            }
        } else if (requestCode == BT_OPEN_GPS) {
            // Repeats toGPS's enabled branch after returning from location settings; if services
            // are still off the screen closes.
            if (MyAndroidUtils.isLocServiceEnable(getMContext()!!)) {
                tv_connect.text = "正在搜索设备，请稍后…"
                loadProgress()
                //连接
                BLEManager.getInstance(getMContext()!!)
                    .connectBluetoothDevice(serial_number, mBleConnectResultListener)
            } else {
                finish()
                showToast("未打开定位权限，暂无法使用相关功能", 1)

            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Visibility flag read by toFailed.
        isActivityShow = true
    }

    override fun onPause() {
        super.onPause()
        isActivityShow = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled so no tick touches the destroyed views, and the shared
        // BLEManager's onColse is called as the screen goes away.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        BLEManager.getInstance(getMContext()!!).onColse()
    }
}
