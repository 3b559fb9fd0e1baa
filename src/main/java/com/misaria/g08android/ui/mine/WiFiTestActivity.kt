/*
 * Runs a Wi-Fi quality check and shows the connected network's name, signal level, frequency band,
 * ping result and download speed. After location and network permissions are granted, init fills
 * in the network name or switches to a "please connect" layout, and onResume redoes this whenever
 * an SSID is readable. The test button starts a loading animation and hands mHnadler to
 * PingNetUtils. A message with what 101 then triggers wifiTest, which grades the signal and starts
 * a timed file download, and a message with what 100 shows the speed or the failure layout. The
 * fields are shared across these steps, so wifiTest depends on is5G and wifiName having been set
 * by init or onResume.
 */
package com.misaria.g08android.ui.mine

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.ui.device.connet.esptouch.EspWifiAdminSimple
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.utils.PingNetUtils
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight

import kotlinx.android.synthetic.main.activity_wifi_test.*

import pl.droidsonroids.gif.GifDrawable

/**
 * @Description: 网络质量测试
 * @ProjectName: G08_android
 * @Package: com.misaria.g08android.ui.mine
 */
class WiFiTestActivity : BaseMvpViewActivity() {

    /**
     * Created in initData and read for SSID, band and signal level. Several methods throw
     * NullPointerException when it is null.
     */
    private var mWifiAdmin: EspWifiAdminSimple? = null
    private var wifiName: String? = null
    /**
     * Set by init and onResume, and read by wifiTest to choose between the 5GHz and 2.4GHz grading
     * branches.
     */
    private var is5G: Boolean = false
    /**
     * Holds the ping helper created in pintest. It is not read again in this class.
     */
    private var pinNet: PingNetUtils? = null
    /**
     * Loading animation created in pintest, stopped by the handler when a result or failure
     * arrives, and recycled in onDestroy.
     */
    private var gifDrawable: GifDrawable? = null
    /**
     * Signal level as returned by mWifiAdmin, lowered by 10 in wifiTest before it is shown and
     * graded.
     */
    private var wifiStatus = 0
    /**
     * Kept so onDestroy can clear an unfinished download.
     */
    private var downloadTask: BaseDownloadTask? = null

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_wifi_test
    }

    /**
     * Makes the status bar transparent, uses dark status-bar icons unless the system is in dark
     * mode, and sizes the spacer view to the status-bar height so content starts below it.
     */
    override fun initView() {
        super.initView()
        val tvTitle = findViewById<TextView>(R.id.tv_tab_title)
        tvTitle.text = "Wi-Fi测试"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        val mTopView = findViewById<View>(R.id.view_status_bar)
        mTopView.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    /**
     * The Wi-Fi helper must exist before checkPermission, because the granted callback calls init,
     * which reads it.
     */
    override fun initData() {
        mWifiAdmin = EspWifiAdminSimple(this)
        checkPermission()
    }

    /**
     * Requires Wi-Fi to be both enabled and connected to show the SSID. Otherwise it hides the
     * name and hint, hides the test button and shows the connect button instead.
     */
    private fun init() {
        if (NetworkUtils.getWifiEnabled() && NetworkUtils.isWifiConnected()) {
            wifiName = mWifiAdmin?.wifiConnectedSsid
            val tvWifiName = findViewById<TextView>(R.id.tv_wifi_name)
            tvWifiName.text = "当前连接的Wi-Fi:$wifiName"
            // mWifiAdmin is always set in initData before this runs, so the throwing branch only
            // guards that precondition.
            is5G = if (mWifiAdmin != null) {
                mWifiAdmin!!.is5GHz
            } else {
                throw NullPointerException()
            }
            val wifiNamecomplete = findViewById<TextView>(R.id.tv_wifi_name_complete)
            wifiNamecomplete.text = wifiName
        } else {
            val tvWifiName = findViewById<TextView>(R.id.tv_wifi_name)
            tvWifiName.visibility = View.INVISIBLE
            val tvTestHint = findViewById<TextView>(R.id.tv_test_hint)
            tvTestHint.visibility = View.INVISIBLE
            val tvConnetHint = findViewById<TextView>(R.id.tv_connet_hint)
            tvConnetHint.visibility = View.VISIBLE
            val bnttext = findViewById<Button>(R.id.bnt_test)
            bnttext.visibility = View.GONE
            val bntconnet: Button = findViewById(R.id.bnt_connet)
            bntconnet.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the back, test, connect and confirm buttons. The confirm button, like back, just
     * closes the screen.
     */
    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        bnt_test.setOnClickListener {
            if (NetworkUtils.isWifiConnected()) {
                // Debug builds only show a toast here, so the test never runs in them.
                if (AppUtils.isAppDebug()){
                    showToast("内网暂不支持",1)
                }else {
                    // The test only starts when location services are on. Otherwise a dialog
                    // appears, and its callback value 1 (the "去设置" button) opens location
                    // settings.
                    if (MyAndroidUtils.isLocServiceEnable(mContext)) {
                        pintest()
                    } else {
                        CommonDialog(mContext, false, "位置信息", "手机定位功能尚未打开，请前往设置打开", "取消", "去设置") {
                            if (it == 1) {
                                // This action string is the same value as
                                // Settings.ACTION_LOCATION_SOURCE_SETTINGS.
                                val intent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                                startActivity(intent)
                            }
                        }.show()
                    }
                }
            } else {
                // Wi-Fi dropped after the screen opened, so the same disconnected layout as in
                // init is applied.
                showToast("Wi-Fi已断开", 1)
                val tvWifiName = findViewById<TextView>(R.id.tv_wifi_name)
                tvWifiName.visibility = View.INVISIBLE
                val tvTestHint = findViewById<TextView>(R.id.tv_test_hint)
                tvTestHint.visibility = View.INVISIBLE
                val tvConnetHint = findViewById<TextView>(R.id.tv_connet_hint)
                tvConnetHint.visibility = View.VISIBLE
                val bnttext = findViewById<Button>(R.id.bnt_test)
                bnttext.visibility = View.GONE
                val bntconnet = findViewById<Button>(R.id.bnt_connet)
                bntconnet.visibility = View.VISIBLE
            }
        }

        bnt_connet.setOnClickListener {
            // After the user returns from Wi-Fi settings, onResume restores the test layout once
            // an SSID can be read.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
        }

        bnt_confirm.setOnClickListener {
            finish()
        }
    }

    /**
     * Refreshes the name, band and visibility on every resume. A null SSID leaves the current
     * layout as it is.
     */
    override fun onResume() {
        super.onResume()
        wifiName = mWifiAdmin?.wifiConnectedSsid

        if (wifiName != null) {
            val tvWifiName = findViewById<TextView>(R.id.tv_wifi_name)
            tvWifiName.text = "当前连接的Wi-Fi:$wifiName"
            val wifiNamecomplete = findViewById<TextView>(R.id.tv_wifi_name_complete)
            wifiNamecomplete.text = wifiName

            is5G = if (mWifiAdmin != null) {
                mWifiAdmin!!.is5GHz
            } else {
                throw NullPointerException()
            }
            //显示控件
            tv_wifi_name.visibility = View.VISIBLE
            // These four changes reverse the disconnected layout set by init or the test button.
            tv_test_hint.visibility = View.VISIBLE
            tv_connet_hint.visibility = View.INVISIBLE
            bnt_test.visibility = View.VISIBLE
            bnt_connet.visibility = View.GONE
        }
    }

    private fun checkPermission() {
        PermissionDialog(mContext, "提示", "定位、网络权限使用说明：\n为了实现Wi-Fi测试功能，需要访问您的定位、网络权限", "确定", arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)) {}
        // init runs only after all three permissions are granted, so the name labels stay empty on
        // denial. The rationale callback always asks again.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        init()
                    }

                    override fun onDenied() {
                        showToast("定位权限被拒绝，相关功能将无法使用", 1)
                    }
                })
                .rationale { _, shouldRequest -> shouldRequest.again(true) }
                .request()
    }

    /**
     * Swaps the test layout for the loading layout and starts the animation, capped at 100 loops.
     */
    fun pintest() {
        gifDrawable = GifDrawable(resources, R.drawable.wifi_test_image)
        image_gif.setImageDrawable(gifDrawable)
        if (gifDrawable != null) {
            gifDrawable!!.start()
        }
        gifDrawable?.loopCount = 100

        layou_test.visibility = View.GONE
        layou_loding.visibility = View.VISIBLE
        // The handler is passed to PingNetUtils. The test only moves on when mHnadler receives
        // what 101 with a non-null obj holding the ping text.
        pinNet = PingNetUtils(mHnadler)
    }

    /**
     * Second stage, called from the 101 branch. It grades the signal, then starts the download
     * stage. A null status from mWifiAdmin throws.
     */
    private fun wifiTest() {
        wifiStatus = if (mWifiAdmin != null) {
            mWifiAdmin!!.wifiStatus!!
        } else {
            throw NullPointerException()
        }
        //Wi-Fi信号强度
        wifiStatus -= 10
        // The value was already lowered by 10, so a raw reading of -45 is shown as "-55dBm".
        val mwifi_status = findViewById<TextView>(R.id.tv_1)
        mwifi_status.text = "$wifiStatus" + "dBm"

        //Wi-Fi频率
        if (is5G) {
            val is5Gor4G = findViewById<TextView>(R.id.tv_4)
            is5Gor4G.text = "5GHz"
            var isok: Boolean? = null
            // When is5Gor4G returns true, the 5GHz network is graded the same way as a 2.4GHz one.
            // When it returns false, the unsupported-band message is shown.
            isok = if (mWifiAdmin != null) {
                mWifiAdmin!!.is5Gor4G(wifiName)
            } else {
                null
            }
            if (isok == null) {
                throw NullPointerException()
            }
            if (isok) {
                // Grades on the lowered value. For example, -55 is good, -60 and -65 are fair
                // because the first test is strict, and -72 or any value of 0 or above is poor.
                if (wifiStatus > -60 && wifiStatus < 0) {
                    findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_tongguo)
                    val Content = findViewById<TextView>(R.id.tv_content)
                    Content.text = "当前Wi-Fi信号良好,您可以在此位置正常安装使用心相随系列产品。数据上传等功能会受网络延迟而产" +
                            "生不同的延迟。"
                } else if (wifiStatus in -70..-60) {
                    findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_tongguo)
                    val Content = findViewById<TextView>(R.id.tv_content)
                    Content.text = "当前Wi-Fi信号一般,您可以在此位置正常安装使用心相随系列产品。数据上传等功能会受网络延迟而产" + "生不同的延迟。"
                } else {
                    findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_zhuyi)
                    val Content = findViewById<TextView>(R.id.tv_content)
                    Content.text = "当前Wi-Fi信号较差,不建议您在此位置安装使用心相随系列产品。"
                }
            } else {
                findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_zhuyi)
                val Content = findViewById<TextView>(R.id.tv_content)
                Content.text = "当前Wi-Fi频段为5Ghz,心相随系列产品暂不支持该频段Wi-Fi"
            }
        } else {
            val is5Gor4G = findViewById<TextView>(R.id.tv_4)
            is5Gor4G.text = "2.4GHz"
            // Same three grades as the 5GHz branch, using the same bounds.
            if (wifiStatus > -60 && wifiStatus < 0) {
                findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_tongguo)
                val Content = findViewById<TextView>(R.id.tv_content)
                Content.text = "当前Wi-Fi信号良好,您可以在此位置正常安装使用心相随系列产品。数据上传等功能会受网络延迟而产" + "生不同的延迟。"
            } else if (wifiStatus in -70..-60) {
                findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_tongguo)
                val Content = findViewById<TextView>(R.id.tv_content)
                Content.text = "当前Wi-Fi信号一般,您可以在此位置正常安装使用心相随系列产品。数据上传等功能会受网络延迟而产" + "生不同的延迟。"
            } else {
                findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_zhuyi)
                val Content = findViewById<TextView>(R.id.tv_content)
                Content.text = "当前Wi-Fi信号较差,不建议您在此位置安装使用心相随系列产品。"
            }
        }
        // Runs whatever grade was shown, so the speed test always follows a successful ping.
        downApp(mHnadler)
    }

    /**
     * 下载应用
     */
    private fun downApp(mHandler: Handler) {
        val downloadUrl =
            SPUtils.getInstance().getString("download_url")
        // The file goes to the app's external files directory and is deleted once its length has
        // been read.
        val netTestApk = mContext.getExternalFilesDir(null)?.absolutePath + "/net_test.apk"
        val startTime = TimeUtils.getNowMills()
        var endTime:Long = 0
        // The task is stored so onDestroy can clear it if the screen closes mid-download.
        downloadTask = FileDownloader.getImpl()
            .create(downloadUrl)
            .setPath(netTestApk)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                override fun completed(task: BaseDownloadTask) {
                    endTime = TimeUtils.getNowMills()
                    // Elapsed time is kept in milliseconds and raised to at least 1, so a very
                    // fast download cannot divide by zero.
                    var timeSpace = (endTime - startTime).toInt()
                    if (timeSpace == 0) {
                        timeSpace = 1
                    }
                    // The speed is computed in floating point, e.g. 5,242,880 bytes in 2.7 s
                    // gives a timeSpace of 2700, then about 1896 KB/s, shown as "1.85 MB/s".
                    val speed =
                        FormatUtil.double2String(
                            (FileUtils.getFileLength(task.path) * 1000.0 / timeSpace / 1024) / 1024,
                            2
                        )
                    // Only the downloaded length is needed for the speed, so the file is removed
                    // right away.
                    FileUtils.delete(task.path)
                    val message =  mHandler.obtainMessage()
                    message.what = 100
                    message.obj = "$speed MB/s"
                    mHandler.sendMessage(message)
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                // A failed download sends what 100 with a null obj, which the handler shows as the
                // failure layout.
                override fun error(task: BaseDownloadTask, e: Throwable) {
                    val message =  mHandler.obtainMessage()
                    message.what = 100
                    message.obj = null
                    mHandler.sendMessage(message)
                }

                override fun warn(task: BaseDownloadTask) {}

                override fun connected(
                    task: BaseDownloadTask?,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                }

                override fun retry(
                    task: BaseDownloadTask?,
                    ex: Throwable?,
                    retryingTimes: Int,
                    soFarBytes: Int
                ) {
                }

                override fun blockComplete(task: BaseDownloadTask?) {}
            }).also { it.start() }
    }

    // 处理测速结果：100 为下载速度，101 为 ping 结果
    private val mHnadler: Handler = object : Handler() {
        // Runs on the looper of the thread that built the activity. It ignores messages once the
        // activity is destroyed, because download callbacks can arrive after views are gone.
        override fun handleMessage(msg: Message) {
            if (isDestroyed) return
            when (msg.what) {
                // Final stage. A non-null obj is the formatted speed, and null means the download
                // failed. The animation stops in both cases.
                100 ->{
                    if (msg.obj!=null){
                        findViewById<TextView>(R.id.tv_2).text = msg.obj.toString()
                        layou_loding.visibility = View.GONE
                        layou_test_complete.visibility = View.VISIBLE
                    }else{
                        layou_loding.visibility = View.GONE
                        layou_fail.visibility = View.VISIBLE
                    }
                    gifDrawable?.stop()
                }
                // Ping stage. A non-null result moves on to wifiTest, while null ends the test
                // with the failure layout.
                101 -> {
                    if (msg.obj != null) {
                        findViewById<TextView>(R.id.tv_3).text = msg.obj.toString()
                        wifiTest()
                    } else {
                        gifDrawable?.stop()
                        layou_loding.visibility = View.GONE
                        layou_fail.visibility = View.VISIBLE
                    }
                }
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Cleans up in an order that avoids late UI work: first the download task, then any queued 100
     * or 101 messages, then the animation.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clears the task with FileDownloader using the id and path it was created with.
        downloadTask?.let { FileDownloader.getImpl().clear(it.id, it.path) }
        mHnadler.removeCallbacksAndMessages(null)
        if (gifDrawable != null) {
            if (gifDrawable != null) {
                // Releases the animation's native frame memory. The drawable must not be drawn
                // after this.
                gifDrawable!!.recycle()
            }
        }
    }


}
