/*
 * Lets the user confirm the phone's current Wi-Fi network and type its password, then packs SSID,
 * BSSID, password and the intent-supplied device details into a DeviceBindEntity for the next
 * provisioning screen. initData reads the extras that pick add or reset wording and which screen
 * follows. onResume re-reads the connected network whenever the page becomes visible and sets
 * is5G, which connet uses to either reopen Wi-Fi settings or move on. Location permission is
 * requested at start, and a bus subscription that can clear the password is dropped in onDestroy.
 */
package com.misaria.g08android.ui.device.connet

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.DeviceBindEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.ui.device.DeviceDetailsActivity
import com.misaria.g08android.ui.device.connet.bluetooth.BluethoothDeviceConnectActivity
import com.misaria.g08android.ui.device.connet.esptouch.EspWifiAdminSimple
import com.misaria.g08android.ui.device.connet.smartconfig.DeviceAddInsActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.MyAndroidUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.DeleteDialog
import com.en.libcommon.dialog.PermissionDialog
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.esptouch_demo_activity.*

/**
 *@description: config wifi page
 */
class WiFiSetConnetActivity : BaseMvpViewActivity() {

    // Forwarded unchanged to the next screen; filled only for bluetooth_type or bind_source,
    // otherwise it stays null and null is forwarded.
    private var mData: ProductAddInfo? = null
    // Read from the intent (default 0) and forwarded only to the bluetooth connect screen.
    private var type: Int = 0

    // Created in initData; onResume reads the connected SSID from it and connet reads the BSSID.
    private var mWifiAdmin: EspWifiAdminSimple? = null
    private var serial_number: String? = null
    private var familyId: String? = null
    private var source: String? = null
    private var bind_type: String? = null

    // Set only in onResume; when true, the confirm button opens Wi-Fi settings instead of starting
    // provisioning.
    private var is5G = false

    override fun initView() {
        initBus()
        super.initView()

        // The bar is transparent, so icons switch to dark (light mode) unless the system is in
        // dark mode.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Sizes the placeholder view to the status bar height so content starts below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())

        checkPermission()
    }

    override fun initData() {
        MANServiceUtils.send("5_config_wifi_view", 0L, "WiFiSetConnet", null)
        mWifiAdmin = EspWifiAdminSimple(mContext);                  //处理wifi名称
        serial_number = intent.getStringExtra("serial_number")
        source = intent.getStringExtra("source_type")
        familyId = intent.getStringExtra("familyId")
        bind_type = intent.getStringExtra("bind_type")
        type = intent.getIntExtra("type", 0)
        // Any other value, including a missing extra, gets the reset wording.
        if (source == "bind_source") {
            tv_tab_title.text = "配置Wi-Fi网络"
            btnConfirm.text = "开始添加"
        } else {
            tv_tab_title.text = "重置Wi-Fi"
            btnConfirm.text = "开始重置"
        }
        // For bluetooth_type, and for other types when adding, the extra must be present, since
        // the non-null cast throws otherwise.
        if (bind_type == "bluetooth_type") {
            mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
        } else {
            if (source == "bind_source") {
                mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
            }
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            onBack()
        }
        btnConfirm.setOnClickListener {
            connet()
        }

        cb_pass.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                if (isChecked) {
                    MANServiceUtils.send("5_show_wifi_password_click", 0L, "WiFiSetConnet", null)
                    //显示密码
                    edtApPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    )
                } else {
                    //隐藏密码
                    edtApPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    )
                }
                //光标问题
                if (!TextUtils.isEmpty(edtApPassword.text)) {
                    val cs = edtApPassword.text.toString()
                    val cursor = cs.length
                    edtApPassword.setSelection(cursor)
                }
            }

        })

        cb_wifi.setOnClickListener {
            MANServiceUtils.send("5_change_wifi_click", 0L, "WiFiSetConnet", null)
            // After returning from settings, onResume refreshes the shown network.
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

    }

    override fun onBackPressed() {
        onBack()
    }

    private fun onBack() {
        // Leaving needs confirmation; for bluetooth_type the stack is unwound to the add or
        // details screen (kept, not finished) rather than closing only this page.
        DeleteDialog(
            mContext, "温馨提示", "离开本页面会中断设备连接，确认离开？",
            {
                if (bind_type == "bluetooth_type") {
                    if (source == "bind_source") {
                        ActivityUtils.finishToActivity(AddDeviceMainActivity::class.java, false)
                    } else {
                        ActivityUtils.finishToActivity(DeviceDetailsActivity::class.java, false)
                    }
                } else {
                    finish()
                }
            }
        ).show()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.esptouch_demo_activity
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the page, so switching networks in settings is reflected here.
        var apSsid = mWifiAdmin?.getWifiConnectedSsid()
        if (apSsid != null) {
            tvApSssidConnected.text = apSsid
            cb_wifi.isChecked = true

            // On a 5 GHz link, is5Gor4G decides: true keeps input enabled and shows the hint;
            // false disables the password and turns the button into a shortcut to Wi-Fi settings.
            if (mWifiAdmin?.is5GHz()!!) {
                if (mWifiAdmin?.is5Gor4G(apSsid)!!) {
                    is5G = false
                    tv_5g_hint.visibility = View.VISIBLE
                    tvApSssidConnected.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.color333
                        )
                    )
                    edtApPassword.hint = "请输入Wi-Fi密码"
                    edtApPassword.isEnabled = true
                    if (source == "bind_source") {
                        btnConfirm.text = "开始添加"
                    } else {
                        btnConfirm.text = "开始重置"
                    }
                } else {
                    is5G = true
                    tv_5g_hint.visibility = View.GONE
                    tvApSssidConnected.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.txt_light_gray
                        )
                    )
                    edtApPassword.hint = "当前设备不支持5GHz网络"
                    edtApPassword.isEnabled = false
                    btnConfirm.text = "连接其他Wi-Fi"
                }
            } else {
                is5G = false
                tv_5g_hint.visibility = View.GONE
                tvApSssidConnected.setTextColor(resources.getColor(R.color.color333))
                edtApPassword.hint = "请输入Wi-Fi密码"
                edtApPassword.isEnabled = true
                if (source == "bind_source") {
                    btnConfirm.text = "开始添加"
                } else {
                    btnConfirm.text = "开始重置"
                }
            }
        } else {
            // No SSID clears the label, which later makes connet stop at the empty-SSID check.
            tvApSssidConnected.text = ""
            cb_wifi.isChecked = false
        }
        // E.g. "<unknown ssid>" or null both give false, so the button is disabled and gray;
        // "Home" gives true.
        var isApSsidValid = !TextUtils.equals(apSsid, "<unknown ssid>") && !TextUtils.isEmpty(apSsid)
        //确认按钮
        btnConfirm.isEnabled = isApSsidValid
        if (isApSsidValid) {
            btnConfirm.setBackgroundResource(R.drawable.app_btn_bg)
        } else {
            btnConfirm.setBackgroundResource(R.drawable.app_btn_bg_gray)
        }
    }

    private fun connet() {
        // is5G set by onResume means the button reads as a prompt to switch network, so no checks
        // are done.
        if (is5G) {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } else {
            // Checks run in order and the first failure shows a toast and stops: Wi-Fi off or not
            // connected, empty SSID label, then empty password.
            if (!NetworkUtils.getWifiEnabled() || !NetworkUtils.isWifiConnected()) {
                showToast("请连接wifi")
                return
            }
            // The SSID comes from the label onResume filled, not from a fresh query.
            val apSsid = tvApSssidConnected.text.toString()
            if (TextUtils.isEmpty(apSsid)) {
                showToast("请连接wifi")
                return
            }
            val apPassword = edtApPassword.text.toString()
            if (TextUtils.isEmpty(apPassword)) {
                showToast("请输入wifi密码")
                return
            }
            var apBssid = mWifiAdmin?.getWifiConnectedBssid()
            val entity = DeviceBindEntity().apply {
                this.apBssid = apBssid
                this.serial_number = this@WiFiSetConnetActivity.serial_number
                this.apPassword = apPassword
                this.familyId = this@WiFiSetConnetActivity.familyId
                this.apSsid = apSsid
                this.source = this@WiFiSetConnetActivity.source
            }

            // Only smartconfig_type goes to DeviceAddInsActivity; every other bind_type, including
            // null, goes to the bluetooth screen, which also receives type.
            if (bind_type == "smartconfig_type") {
                val intent = Intent(mContext, DeviceAddInsActivity::class.java)
                intent.putExtra("bindEntity", entity)
                intent.putExtra("ProductAddInfo", mData)
                startActivity(intent)
            } else {
                val intent = Intent(mContext, BluethoothDeviceConnectActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("bindEntity", entity)
                intent.putExtra("ProductAddInfo", mData)
                startActivity(intent)
            }
        }
    }


    private fun checkPermission() {
        PermissionDialog(
            mContext, "提示",
            """定位权限使用说明：
                    |用于获取Wi-Fi信息，实现设备配网等功能""".trimMargin(),
            "确定",
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            {
            })

        // Location permission is needed to read Wi-Fi details; the rationale handler always asks
        // again, and on grant a further check ensures system location is switched on before
        // focusing the password.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    if (MyAndroidUtils.isLocServiceEnable(mContext)) {
                        edtApPassword.requestFocus()
                    } else {
                        CommonDialog(mContext, false, "位置信息", "手机定位功能尚未打开，请前往设置打开", "取消", "去设置") {
                            // Only the callback value 1 opens location settings; any other value
                            // just closes the dialog.
                            if (it == 1) {
                                val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivity(intent)
                            }
                        }.show()
                    }
                }

                override fun onDenied() {
                    // Without the permission the SSID may be unreadable, which onResume turns into
                    // a disabled button.
                    showToast("应用定位权限被拒绝，无法获取WiFi信息", true)
                }
            }).rationale { _, shouldRequest -> shouldRequest.again(true) }
            .request()
    }

    private fun initBus() {
        // Listens for PostEventBus events; only the code "Gg" has an effect, clearing the password
        // field.
        val subscription = Bus.observe<PostEventBus>()
            .subscribe { t: PostEventBus ->
                when (t.getBusCode()) {
                    "Gg" -> {
                        edtApPassword.setText(null)
                    }
                }
            }
        // Registered under mContext, the same key onDestroy uses to unregister it.
        subscription.registerInBus(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every subscription registered under this context so the bus stops calling into a
        // destroyed activity.
        Bus.unregister(mContext)
    }


}
