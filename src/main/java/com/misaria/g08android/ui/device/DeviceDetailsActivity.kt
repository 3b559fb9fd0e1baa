/*
 * Runs the management screen for one device. It reads a serial number from the launching intent,
 * asks the presenter for the device details, and fills in the name, status label and signal icon
 * when getDeviceDetailsResult answers. Click handlers lead to the FAQ, family, model page, offline
 * notice, reset and unbind flows, and most of them act only once deviceDetails has arrived;
 * otherwise they show a toast. Reset first checks Bluetooth permissions and then calls
 * presenter.getDeviceData, and getProductResult uses that answer to choose a pairing screen. Child
 * screens and a bus event mark the details as stale, so the screen reloads them and passes
 * RESULT_OK back to its caller.
 */
package com.misaria.g08android.ui.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.DeviceDetailsEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.DeviceDetailsPresenter
import com.misaria.g08android.ui.device.connet.WiFiSetConnetActivity
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothConectActivity
import com.misaria.g08android.ui.mine.FeedBackListActivity
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.DeviceDetailsDialog
import com.misaria.g08android.widget.DeviceOfflineDialog
import com.misaria.g08android.widget.EditTextDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_device_details.*

class DeviceDetailsActivity :
    BaseMvpActivity<JianKangContracts.DeviceDetailsModel, JianKangContracts.DeviceDetailsView, JianKangContracts.DeviceDetailsPresenter>(),
    JianKangContracts.DeviceDetailsView {

    // Read from the "serialNumber" extra in initData. It is the key for every presenter call that
    // fetches details or pairing data.
    var mSerialNumber: String? = null//设备序列号
    // Null until getDeviceDetailsResult runs; click handlers check it to choose between acting and
    // showing a failure toast.
    var deviceDetails: DeviceDetailsEntity? = null//设备详情
    // The rename callback sets this before the server answers, so renameResult can show the new
    // name once the rename succeeds.
    var deviceName: String? = null
    // Set by the bus subscriber and cleared in onResume, so each matching event causes at most one
    // reload.
    private var isRefresh = false

    // Built lazily because it needs mContext, and the same dialog instance is shown again on every
    // unbind click.
    private val unBindDialog: CommonDialog by lazy {
        CommonDialog(mContext, true, "解绑确认", "设备解绑后会对你的家庭和设备记录造成不可逆的影响具体如下：\n" +
                "\n" +
                "1.设备所属的家庭成员将无法继续使用设备\n" +
                "\n" +
                "2.设备将恢复出厂设置，设置上的记录以及设置也将清空，但使用者的数据会保存，可以至公众号首页个人详情中查看\n",
            "取消", "解绑") {
            // Only choice 1 sends the unbind request. The device id comes from the loaded details,
            // which the unbind click handler checks for before showing this dialog.
            if (it == 1) {
                presenter.deviceUnbind(deviceDetails?.device?.id!!)
            }
        }
    }


    override fun createPresenter(): JianKangContracts.DeviceDetailsPresenter = DeviceDetailsPresenter()

    override fun getActivityLayoutId(): Int = R.layout.activity_device_details

    override fun initView() {
        // The bus subscription is registered before the base class's initView runs.
        initBus()
        super.initView()
        tv_tab_title.text = "设备管理"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        // In dark mode the status bar is kept out of light mode so its icons stay light; otherwise
        // dark icons are used.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // The status bar is transparent, so this spacer view takes its height to keep the content
        // below it. The width stays the same.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        tv_right.text = "常见问题"
        tv_right.visibility = View.VISIBLE
    }

    override fun initData() {
        this.mSerialNumber = intent.getStringExtra("serialNumber")
        // The answer arrives in getDeviceDetailsResult. If the serialNumber extra is missing, the
        // !! here throws.
        presenter.getDeviceDetails(this.mSerialNumber!!)
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }

        //常见问题
        tv_right.setOnClickListener {
            // The three listed product ids map to type "x1". Any other id, or a null product id,
            // falls to "x1r". The FAQ list receives this type and the product name.
            deviceDetails?.let { b ->
                val typestr =
                    when (b.product?.id) {
                        "c174983f-c106-4898-9a39-78d2bd8e8572", "eb1d78f0-5b5b-4a54-b229-24314270c2fb", "ab794be2-2585-41f0-997c-220ebab21482" -> "x1"
                        else -> "x1r"
                    }
                startActivity(Intent(mContext, FeedBackListActivity::class.java)
                    .also {
                        it.putExtra("type", typestr)
                        it.putExtra("name", deviceDetails?.product?.name)
                    })
            } ?: run {
                showToast("获取设备详情失败", Toast.LENGTH_LONG)
            }
        }

        layou_device.setOnClickListener {
            if (deviceDetails != null) {
                DeviceDetailsDialog(mContext, deviceDetails!!).show()
            } else {
                showToast("获取设备信息失败", Toast.LENGTH_LONG)
            }
        }

        layou_family.setOnClickListener {
            if (deviceDetails != null) {
                // Request code 10001. If the family screen ends with RESULT_OK, onActivityResult
                // reloads the details.
                var intent = Intent(mContext, DeviceInFamilyActivity::class.java)
                intent.putExtra("type", 0)
                intent.putExtra("isAdmin", deviceDetails?.user?.is_admin)
                intent.putExtra("deviceName", deviceDetails?.device?.name)
                intent.putExtra("serial_number", mSerialNumber!!)
                startActivityForResult(intent, 10001)
            } else {
                showToast("获取设备详情失败", Toast.LENGTH_LONG)
            }
        }

        //点击设备模型
        layou_modul.setOnClickListener {
            // The model page path is "model/" followed by the serial number, resolved through
            // WebKey.
            val url = WebKey.getWebUrl("model/${mSerialNumber}")
            WebViewActivity.start(mContext, "身份模型", url)
        }

        //点击设备离线
        layou_lixian.setOnClickListener {
            startActivity(
                Intent(mContext, DeviceSetNoticeActivity::class.java)
                    .apply {
                        putExtra("serial_number", mSerialNumber)
                    }
            )
        }

        //设备重置
        layou_reset.setOnClickListener {
            // Reset does not contact the device directly. It fetches pairing data, and
            // getProductResult then opens the matching pairing screen.
            checkBluetoothPermission()
        }

        //设备解绑
        layou_unband.setOnClickListener {
            if (deviceDetails != null) {
                unBindDialog.show()
            } else {
                showToast("获取设备信息失败", Toast.LENGTH_LONG)
            }
        }
        //更改设备名称
        iamge_edt_name.setOnClickListener {
            if ((deviceDetails != null)) {
                var name = tv_name.text.toString()
                // The dialog starts with the name currently shown. On confirm, the new name goes
                // to the presenter and is also saved in deviceName for renameResult.
                EditTextDialog(mContext, name, "修改设备名称", 12, "取消", "确定") {
                    presenter.deviceRename(deviceDetails?.device?.id!!, it)
                    deviceName = it
                }.show()
            } else {
                showToast("获取设备信息失败", Toast.LENGTH_LONG)
            }
        }
    }

    private fun checkBluetoothPermission() {
        // From API level S, the scan, advertise and connect Bluetooth permissions are runtime
        // requests. Older versions go straight to the pairing-data request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //获取权限，蓝牙扫描、蓝牙连接、蓝牙广播
            PermissionDialog(
                mContext, "提示", "蓝牙权限使用说明：\n用于实现设备的配网功能",
                "确定", arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
            )
            {
            }

            // When the permissions are granted, the same pairing-data request as the pre-S branch
            // runs. When they are denied, a dialog offers the app's settings page.
            PermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        presenter.getDeviceData(mSerialNumber!!)
                    }

                    override fun onDenied() {
                        CommonDialog(
                            mContext,
                            false,
                            "提示",
                            "蓝牙相关权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开\n\n蓝牙权限使用说明：用于实现设备的配网等功能",
                            "取消",
                            "去设置"
                        ) {
                            if (it == 1) {
                                // Opens this app's own details page in system settings, addressed
                                // by a "package" URI built from packageName.
                                var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.data = Uri.fromParts("package", packageName, null)
                                startActivity(intent);
                            }
                            // This runs for either button, so after a denial the screen closes
                            // whether or not the user went to settings.
                            finish()
                        }.show()
                    }
                }).rationale { _, it ->
                    it.again(true)
                }.request()
        } else {
            presenter.getDeviceData(mSerialNumber!!)
        }
    }

    //详情
    override fun getDeviceDetailsResult(details: DeviceDetailsEntity) {
        // Both fields are stored before the views are updated, so the click handlers and the
        // rename flow see the new data.
        deviceDetails = details
        deviceName = details.device.name
        tv_name.text = deviceName
        // Non-admins lose the rename icon (GONE), and the offline-notice and unbind entries
        // (INVISIBLE, so they keep their layout space).
        if (!details.user?.is_admin!!) {
            iamge_edt_name.visibility = View.GONE
            layou_lixian.visibility = View.INVISIBLE
            layou_unband.visibility = View.INVISIBLE
        }
        // The signal arrives as a string and is parsed to an Int below. Null or empty shows the
        // offline icon instead.
        var signal = details.status?.signal
        // A status other than these three leaves the label and icon unchanged.
        when (details.status?.status) {
            "offline" -> {
                tv_status.text = "离线"
                tv_status.setBackgroundResource(R.drawable.app_btn_bg_gray)
                image_status.setImageResource(R.mipmap.icon_signal_offline)
            }
            "online" -> {
                tv_status.text = "空闲"
                tv_status.setBackgroundResource(R.drawable.app_btn_bg)
                if (TextUtils.isEmpty(signal)) {
                    image_status.setImageResource(R.mipmap.icon_signal_offline)
                } else {
                    signal.let {
                        // -60 and above shows three bars, -69 to -61 shows two, and anything lower
                        // shows one; for example, "-65" gives the two-bar free icon.
                        when (signal?.toInt()!!) {
                            in -60..Int.MAX_VALUE -> image_status.setImageResource(R.mipmap.icon_signal_free_3)
                            in -69..-61 -> image_status.setImageResource(R.mipmap.icon_signal_free_2)
                            else -> image_status.setImageResource(R.mipmap.icon_signal_free_1)
                        }
                    }
                }
            }
            "seated" -> {
                tv_status.text = "使用中"
                tv_status.setBackgroundResource(R.drawable.app_btn_bg_blue)
                if (TextUtils.isEmpty(signal)) {
                    image_status.setImageResource(R.mipmap.icon_signal_offline)
                } else {
                    signal.let {
                        // Same thresholds as the online case, but with the in-use icon set; for
                        // example, "-72" gives one bar.
                        when (signal?.toInt()!!) {
                            in -60..Int.MAX_VALUE -> image_status.setImageResource(R.mipmap.icon_signal_use_3)
                            in -69..-61 -> image_status.setImageResource(R.mipmap.icon_signal_use_2)
                            else -> image_status.setImageResource(R.mipmap.icon_signal_use_1)
                        }
                    }
                }
            }
        }

        // An offline device also gets a dialog. Choice 1 unbinds; choice 2 fetches pairing data,
        // the same as the reset path.
        if (details.status?.status == "offline") {
            DeviceOfflineDialog(
                mContext,
                details.device.name,
                details.product.image_url,
                deviceDetails?.user?.is_admin!!
            ) {
                if (it == 1) {
                    presenter.deviceUnbind(deviceDetails?.device?.id!!)
                } else if (it == 2) {
                    presenter.getDeviceData(mSerialNumber!!)
                }
            }.show()
        }
    }

    //获取到配网信息
    override fun getProductResult(data: ProductAddInfo?) {
        // "ble" and "oble" both open BluetoothConectActivity and differ only in type 0 versus 1.
        // "smartconfig" opens the Wi-Fi setup screen. Null data or any other type shows a toast.
        when (data?.bind_instruction?.bind_type) {
            "ble" -> {
                startActivity(
                    Intent(mContext, BluetoothConectActivity::class.java)
                        .apply {
                            putExtra("ProductAddInfo", data)
                            putExtra("serial_number", mSerialNumber)
                            putExtra("type", 0)
                            // Every branch marks the launch as "rebind_source", so the pairing
                            // screens know they come from an existing device.
                            putExtra("source_type","rebind_source")
                        })
            }
            "oble" -> {
                startActivity(
                    Intent(mContext, BluetoothConectActivity::class.java)
                        .apply {
                            putExtra("ProductAddInfo", data)
                            putExtra("serial_number", mSerialNumber)
                            putExtra("type", 1)
                            putExtra("source_type","rebind_source")
                        })
            }
            "smartconfig" -> {
                startActivity(
                    Intent(mContext, WiFiSetConnetActivity::class.java)
                        .apply {
                            putExtra("bind_type", "smartconfig_type")
                            putExtra("serial_number", mSerialNumber)
                            putExtra("source_type","rebind_source")
                        })
            }
            else -> {
                showToast("未获取到该设备配网方式，请联系客服", Toast.LENGTH_LONG)
            }
        }
    }

    //解绑结果
    override fun unbindResult() {
        // Posts the "Hh" bus event before returning RESULT_OK and closing this screen.
        Bus.send(PostEventBus("Hh"))
        setResult(Activity.RESULT_OK)
        finish()
    }

    //重命名
    override fun renameResult() {
        // Shows the name saved in deviceName when the rename dialog was confirmed.
        tv_name.text = deviceName
    }


    override fun onResume() {
        super.onResume()
        // Reloads once after an "Aa" event and tells the caller that something changed.
        if (isRefresh) {
            presenter.getDeviceDetails(mSerialNumber!!)
            setResult(Activity.RESULT_OK)
            isRefresh = false
        }
    }

    private fun initBus() {
        // Only bus code "Aa" is handled. registerInBus(this) ties the subscription to the
        // Bus.unregister call in onDestroy.
        Bus.observe<PostEventBus>().subscribe {
            if (it.busCode == "Aa") {
                this.isRefresh = true
            }
        }.registerInBus(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code ending with RESULT_OK causes a reload and passes RESULT_OK back to this
        // screen's caller.
        if (resultCode == Activity.RESULT_OK) {
            presenter.getDeviceDetails(mSerialNumber!!)
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the subscription made in initBus, so bus events no longer reach this activity
        // after it is destroyed.
        Bus.unregister(this)
    }
}
