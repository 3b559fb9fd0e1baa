/*
 * Shows the screen after a Bluetooth device connection fails. It reads the source type and serial
 * number from the launching intent and asks the presenter for the device's product info. When that
 * info arrives, it fills in the device image and name and rewrites the links in the help text so
 * that taps go through MyURLSpan. The restart button asks BLEManager to reconnect and closes the
 * screen. Back, from the toolbar button or the system, unwinds the activity stack to a screen
 * chosen by the source value.
 */
package com.misaria.g08android.ui.device.connet.bluetooth

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.ScanQRCodePresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.DeviceDetailsActivity
import com.misaria.g08android.ui.device.connet.AddDeviceMainActivity
import com.misaria.g08android.utils.ble.BLEManager
import com.misaria.g08android.web.WebViewActivity
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

class BluetoothConnectFailedActivity :
    BaseMvpActivity<JianKangContracts.ScanQRCodeModel, JianKangContracts.ScanQRCodeView, JianKangContracts.ScanQRCodePresenter>(),
    JianKangContracts.ScanQRCodeView {
    /**
     * Set in getDeviceResult; it is passed non-null into every MyURLSpan, so links are only wired
     * after the device info has loaded.
     */
    private var mData: ProductAddInfo? = null
    private var serial_number: String? = null
    /**
     * Comes from the "source_type" extra; onback uses it to pick the screen to return to.
     */
    private var source: String? = null

    override fun createPresenter(): JianKangContracts.ScanQRCodePresenter {
        return ScanQRCodePresenter()
    }

    override fun initView() {
        super.initView()
        val tv_tab_title: TextView = findViewById(R.id.tv_tab_title)
        tv_tab_title.text = "连接失败"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
//判断是否是深色模式 深色模式下状态栏颜色是白色
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        //设置状态栏高度距离顶部的距离
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(R.id.view_status_bar).width,
            BarUtils.getStatusBarHeight()
        )
    }

    override fun initData() {
        source = intent.getStringExtra("source_type")
        serial_number = intent.getStringExtra("serial_number")
        // The launching intent must carry "serial_number", because the !! throws if it is missing.
        presenter.getDeviceData(true, serial_number!!)

    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onback() }
        findViewById<Button>(R.id.btn_restart).setOnClickListener {
            // RESULT_OK tells the caller a reconnect was started, and connectBluetoothDevice runs
            // on the shared BLEManager before the screen closes.
            setResult(RESULT_OK)
            BLEManager.getInstance(mContext).connectBluetoothDevice()
            finish()
        }
    }

    /**
     * Presenter errors are ignored, so the layout's default image, name and link text stay in
     * place.
     */
    override fun errResult(errcode: String?, message: String?) {
    }

    override fun getDeviceResult(data: ProductAddInfo?, serial_number: String) {
        mData = data
        findViewById<ImageView>(R.id.image_view).loadImage(
            mData?.thumbnailUrl,
            R.mipmap.img_equipment,
            R.mipmap.img_equipment,
            isCircle = false
        )
        findViewById<TextView>(R.id.tv_name).text = mData?.name
        //获取textview的内容
        val text: CharSequence? = findViewById<TextView>(R.id.tv_content).text
        // Only styled text from the layout (a SpannedString) can hold URLSpans, so plain text has
        // no links to rewrite and the method stops here.
        if (text !is SpannedString) {
            return
        }
        // 通过textview的内容设置url,使其能够处理点击事件
        val spans: Array<URLSpan> = text.getSpans(0, text.length, URLSpan::class.java)
        // The builder copies the text with its spans. Clearing every span keeps the old URLSpans
        // from also handling the tap, but it removes any other styling too.
        val spannableStringBuilder = SpannableStringBuilder(text)
        spannableStringBuilder.clearSpans() // should clear old spans
        // 寻找textview中的每一个url
        for (url in spans) {
            // 找到对应的url，并处理
            MyURLSpan(url.url, mContext, mData!!).let {
                // Each MyURLSpan covers exactly the range of the URLSpan it replaces.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
                spannableStringBuilder.setSpan(
                    it, text.getSpanStart(url), text.getSpanEnd(url),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(R.id.tv_content).text = spannableStringBuilder
        // Without LinkMovementMethod, taps on the text never reach a ClickableSpan's onClick.
        findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 代理，接收click事件并进行相应处理
     * 参数分别为传递的url、当前的context与设备数据
     */
    class MyURLSpan(url: String, private val mContext: Context, private val data: ProductAddInfo) :
        URLSpan(url) {

        /**
         * This replaces URLSpan's default of opening the url. Only the kefu link, matched without
         * regard to case, does anything; any other url is ignored.
         */
        override fun onClick(widget: View) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            if (url.equals("xxs://lisense/kefu", true)) {
                // A device id equal to one of the three listed ids gives "x1". Any other id gives
                // "x1r", which decides the question category sent to the chat page.
                val string = when (data.id) {
                    "eb1d78f0-5b5b-4a54-b229-24314270c2fb", "ab794be2-2585-41f0-997c-220ebab21482", "c174983f-c106-4898-9a39-78d2bd8e8572" -> "x1"
                    else -> "x1r"
                }
                val signStr: String
                // The sign value depends on whether the app is a debug build.
                signStr = if (AppUtils.isAppDebug()) {
                    "YOUR_DEBUG_SIGN"

                } else {
                    "YOUR_RELEASE_SIGN"
                }
                // The chat address is built from the saved user id, a category label for the
                // device model, and the sign.
                val url = when (string) {
                    "android" -> {
                        "https://yzf.qq.com/xv/web/static/chat/index.html?uid=" + SpConstant.getUserID() + "&c1=APP使用问题&sign=" + signStr
                    }
                    "x1" -> {
                        //     X1
                        "https://yzf.qq.com/xv/web/static/chat/index.html?uid=" + SpConstant.getUserID() + "&c1=X1使用问题&sign=" + signStr
                    }
                    "x1r" -> {
                        //     X1r
                        "https://yzf.qq.com/xv/web/static/chat/index.html?uid=" + SpConstant.getUserID() + "&c1=X1R使用问题&sign=" + signStr
                    }
                    else -> null
                }
                // The built address opens in WebViewActivity with the title "客服".
                WebViewActivity.start(mContext, "客服", url!!)
                return
            }


        }
    }

    override fun onBackPressed() {
        // The system back key follows the same unwinding as the toolbar back button.
        onback()
    }

    private fun onback() {
        // "bind_source" returns to AddDeviceMainActivity and "rebind_source" returns to
        // DeviceDetailsActivity. Any other value, null included, first posts a "Z1" event and then
        // returns to MainActivity. Passing false keeps the target activity open while the ones
        // above it finish.
        when (source) {
            "bind_source" -> {
                ActivityUtils.finishToActivity(AddDeviceMainActivity::class.java, false)
            }
            "rebind_source" -> {
                ActivityUtils.finishToActivity(DeviceDetailsActivity::class.java, false)
            }
            else -> {
                PostEventBus("Z1").let {
                    Bus.send(it)
                }
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_blu_device_connect_fail
    }
}
