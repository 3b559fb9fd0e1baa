/*
 * Shows the result screen after a device bind or Wi-Fi reset succeeds. initData closes the BLE
 * connection and reads the product info, source, type, serial number and SSID from the intent. It
 * then shows either the product usage instructions (bind) or the new network name (reset) and
 * sends a matching analytics event. A bind also posts an "Ee" bus event and starts a countdown
 * that locks the finish button, back icon and system back until it ends, with isBack and timer
 * shared between the countdown, onBackPressed and onDestroy. Leaving always goes through senBus,
 * which routes by source.
 */
package com.misaria.g08android.ui.device.connet

import android.content.Intent
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceConnetSucAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.device.DeviceDetailsActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.ble.BLEManager
import com.eightbitlab.rxbus.Bus
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_device_connect_success.*

class DeviceConnectSucActivity : BaseMvpViewActivity() {

    private var mData: ProductAddInfo? = null
    private var source: String? = null
    private var type: String? = null
    private var serial_number: String? = null
    private var timer: CountDownTimer? = null
    private var isBack = true
    // Built lazily on first use in initView; tapping an instruction item opens
    // DeviceConnectSucItemActivity with that item passed as the "item" extra.
    private val adapter: DeviceConnetSucAdapter by lazy {
        DeviceConnetSucAdapter {
            val intent = Intent(mContext, DeviceConnectSucItemActivity::class.java)
            intent.putExtra("item", it)
            startActivity(intent)
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_device_connect_success

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, 0)
        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this, false)
        }else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        rv_data.layoutManager = LinearLayoutManager(mContext)
        // Binding attaches the adapter to rv_data, so the later setNewData call refreshes the list
        // directly.
        adapter.bindToRecyclerView(rv_data)
    }


    override fun initData() {
        // The BLE connection is closed before any intent extra is read.
        BLEManager.getInstance(mContext).onColse()
        // Only the bind branch below reads from mData.
        mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
        source = intent.getStringExtra("source_type")
        type = intent.getStringExtra("type")
        serial_number = intent.getStringExtra("serial_number")
        var ssid = intent.getStringExtra("ssid")
        // Only the exact value "bind_source" takes the bind branch; any other source, including
        // null, is shown as a reset.
        if (source == "bind_source") {
            Bus.send(PostEventBus("Ee"))
            startRunTimer()
            tv_tab_title.text = "绑定成功"
            // tv_content gets this text but is hidden in this branch, so only the hint and
            // instruction list are visible.
            tv_content.text = "建议您前往微信公众号“心相随”\n进行日常操作使用"
            tv_content.visibility = View.GONE
            adapter.setNewData(mData?.usage_instruction)

            tv_hint.visibility = View.VISIBLE
            rv_data.visibility = View.VISIBLE
        }else {
            tv_tab_title.text = "重置成功"
            // A missing ssid extra shows as the text null here, because string templates render
            // null that way.
            tv_content.text = "Wi-Fi网络已重置为\n$ssid"
            tv_content.visibility = View.VISIBLE

            tv_hint.visibility = View.GONE
            rv_data.visibility = View.GONE
        }
        val values = HashMap<String, String>()
        values["serial_number"] = serial_number!!
        // A null type, or any type other than the three listed, sends no event.
        type?.let {
            when(it){
                "Ble"->{
                    MANServiceUtils.send("8-Ble-binding-success-view", 0L, "DeviceConnectSuc", values)
                }
                "Oble"->{
                    MANServiceUtils.send("8-Oble-binding-success-view", 0L, "DeviceConnectSuc", values)
                }
                "SmartConfig"->{
                    MANServiceUtils.send("8-SmartConfig-binding-success-view", 0L, "DeviceConnectSuc", values)
                }
            }
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            senBus()
        }
        btn_com.setOnClickListener {
            senBus()
        }
    }

    private fun senBus(){
        // Only "rebind_source" posts the "Aa" event and returns to device details; any other
        // source, including "bind_source" and null, unwinds to the main screen.
        if (source == "rebind_source") {
            Bus.send(PostEventBus("Aa"))
            // With false, DeviceDetailsActivity itself stays open while everything above it is
            // finished.
            ActivityUtils.finishToActivity(DeviceDetailsActivity::class.java,false)
        }else{
            ActivityUtils.finishToActivity(MainActivity::class.java,false)
        }
    }

    // super is not called, so while isBack is false during the bind countdown, system back is
    // ignored entirely.
    override fun onBackPressed() {
        if (isBack){
            senBus()
        }
    }

    // Keeps the finish button and back navigation disabled for a few seconds after binding
    private fun startRunTimer() {
        // With 3999 ms and a 1000 ms interval, the first tick receives about 3999, which integer
        // division shows as 3, so the label counts down from 3 rather than 4.
        timer = object : CountDownTimer(3999, 1000) {
            override fun onFinish() {
                btn_com.text = "完成"
                btn_com.isEnabled = true
                iv_back.isEnabled = true
                isBack = true
                btn_com.setBackgroundResource(R.drawable.app_btn_bg)
                // After restoring the controls, the timer reference is released through cancle.
                cancle()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Controls are disabled on every tick so they stay locked for the whole countdown.
                btn_com.isEnabled = false
                iv_back.isEnabled = false
                btn_com.text = "完成（${millisUntilFinished / 1000}）"
                isBack = false
                btn_com.setBackgroundResource(R.drawable.app_btn_bg_gray)

            }
        }
        timer?.start()
    }

    // Cancels and clears the timer; when timer is already null, the apply block is skipped and
    // nothing happens.
    private fun cancle() {
        timer?.apply {
            cancel()
            timer = null
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps onTick and onFinish from touching views after the activity
        // is destroyed.
        cancle()
    }
}
