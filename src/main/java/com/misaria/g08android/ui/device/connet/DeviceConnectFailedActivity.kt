/*
 * Shows the result screen after a device bind or reset fails, reading the source, connection type,
 * failure code and serial number from the launching intent in initData. The failure code decides
 * which explanation views are shown and which cause goes into the analytics event, while the type
 * picks the event name. The source field is set in initData and later read by the back icon and
 * system back to choose between unwinding to the main screen or the device details screen. The
 * retry button unwinds to the Wi-Fi setup screen whatever the source.
 */
package com.misaria.g08android.ui.device.connet

import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.DeviceDetailsActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_device_connect_fail.*

class DeviceConnectFailedActivity : BaseMvpViewActivity() {
    private var source: String? = null
    private var type: String? = null
    private var failType: String? = null
    private var serial_number: String? = null
    override fun getActivityLayoutId(): Int = R.layout.activity_device_connect_fail

    override fun initView() {
        super.initView()
        // Color 0 makes the status bar fully transparent, and light mode is switched off in dark
        // mode so the bar icons stay readable against the background.
        BarUtils.setStatusBarColor(this, 0)
        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this, false)
        }else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // The spacer view is resized to the status bar height so content starts below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {

        source = intent.getStringExtra("source_type")
        type = intent.getStringExtra("type")
        failType = intent.getStringExtra("failType")
        serial_number = intent.getStringExtra("serial_number")
        // Any source other than "bind_source", including null when the extra is missing, is titled
        // as a reset failure.
        if (source == "bind_source"){
            tv_tab_title.text = "绑定失败"
        }else {
            tv_tab_title.text = "重置失败"
        }
        val values = HashMap<String, String>()
        // This map carries the serial number plus a cause and is passed unchanged to whichever
        // event is sent below.
        values["serial_number"] = serial_number!!
        // A "410" in the failure code means a wrong Wi-Fi password
        if (failType!=null && failType!!.contains("410")) {
            values["cause"] = "Wi-Fi密码错误"
            tv_title.text = "失败原因："
            text_tv.text = "Wi-Fi 密码错误,请重新输入。"
            text_tv2.visibility = View.GONE
            text_tv3.visibility = View.GONE
            text_tv4.visibility = View.VISIBLE
            // The raw failure code is still shown beneath the friendly message.
            text_tv4.text = failType
        }else {
            // A null failType appears as the literal text null in this cause, because string
            // templates render null that way.
            values["cause"] = "未知原因，$failType"

            if (failType != null){
                text_tv4.visibility = View.VISIBLE
                text_tv4.text = failType
            }
        }
        // A null type, or any type other than the three listed, sends no event.
        type?.let {
            when(it){
                "Ble"->{
                    MANServiceUtils.send("9-Ble-binding-failed-view", 0L, "DeviceConnectFailed", values)
                }
                "Oble"->{
                    MANServiceUtils.send("9-Oble-binding-failed-view", 0L, "DeviceConnectFailed", values)
                }
                "SmartConfig"->{
                    MANServiceUtils.send("9-SmartConfig-binding-failed-view", 0L, "DeviceConnectFailed", values)
                }
            }
        }

    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            if (source == "bind_source") {
                // With false, finishToActivity closes every activity above MainActivity but keeps
                // MainActivity itself open.
                ActivityUtils.finishToActivity(MainActivity::class.java,false)

            }else{
                ActivityUtils.finishToActivity(DeviceDetailsActivity::class.java,false)

            }

        }
        btn_restart.setOnClickListener {
            // Retry unwinds to the Wi-Fi setup activity and leaves it open.
            ActivityUtils.finishToActivity(WiFiSetConnetActivity::class.java,false)
        }
    }

    // super is not called, so system back never just finishes this screen and instead follows the
    // same routing as the back icon.
    override fun onBackPressed() {
        if (source == "bind_source") {
            ActivityUtils.finishToActivity(MainActivity::class.java,false)

        }else{
            ActivityUtils.finishToActivity(DeviceDetailsActivity::class.java,false)

        }
    }
}
