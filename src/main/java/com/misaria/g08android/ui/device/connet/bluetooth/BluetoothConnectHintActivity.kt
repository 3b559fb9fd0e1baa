/*
 * Shows a help screen for when no device can be found and reports the user's choice back through
 * the result code. Retry always returns RESULT_OK. Back, from the toolbar or the system, returns
 * RESULT_OK only if the close-Bluetooth link was tapped earlier; otherwise it returns 55. Tapping
 * that link turns the Bluetooth adapter off if it is on, or shows a toast telling the user it is
 * already off.
 */
package com.misaria.g08android.ui.device.connet.bluetooth

import android.bluetooth.BluetoothAdapter
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

class BluetoothConnectHintActivity : BaseMvpViewActivity() {
    /**
     * Becomes true once the close-Bluetooth link is tapped, and both back paths read it to choose
     * their result code.
     */
    private var isSet = false

    override fun initView() {
        super.initView()
        val tv_tab_title: TextView = findViewById(R.id.tv_tab_title)
        tv_tab_title.text = "搜不到设备怎么办"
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

    }

    override fun onBackPressed() {
        // This matches the toolbar back button: 55 means the user left without touching Bluetooth.
        if (isSet) {
            setResult(RESULT_OK)
        } else {
            setResult(55)
        }
        finish()
    }


    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (isSet) {
                setResult(RESULT_OK)
            } else {
                setResult(55)
            }
            finish()
        }
        findViewById<Button>(R.id.btn_retry).setOnClickListener {
            // Retry does not depend on isSet.
            setResult(RESULT_OK)
            finish()

        }
        findViewById<TextView>(R.id.tv_close_ble).setOnClickListener {
            // The screen stays open after the tap, so the recorded result and the flag apply to
            // whichever later exit the user takes.
            isSet = true
            setResult(RESULT_OK)
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // An adapter that is already off is not touched, and the toast asks the user to search
            // again.
            if (bluetoothAdapter.isEnabled) {
                bluetoothAdapter.disable()
            } else {
                showToast("蓝牙已经关闭了,请点击重新搜索", Toast.LENGTH_LONG)
            }
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_blu_device_connect_hint
    }
}
