/*
 * Lets the user pick a family member from a one-row horizontal list, then checks Bluetooth,
 * runtime permissions and location services before connecting to the device named by the serial
 * number through BLEManager. The calls run in order: checkOpenBle, then checkBluetoothPermission,
 * then checkPermission, then toGPS, then connet. A device that BLEManager already knows skips
 * straight to connet. The dialog registers itself as the connection listener, so its callbacks
 * update the hint text, post events on the Bus, and open the ECG screen on success or the failure
 * screen otherwise. The selected id in mID, the isEnabled flag and the scroll total endX are
 * shared between the click, scroll and connect code.
 */
package com.misaria.g08android.widget

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.JiankangUserAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.ui.device.EcgIngMainActivity
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothConnectFailedActivity
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.utils.ble.BLEManager
import com.misaria.g08android.utils.ble.BleConnectResultListener
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.dialog.BaseDialog
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog

import kotlinx.android.synthetic.main.dialog_choose_user.*

class ChooseUserDialog(context: Context, serial_number: String, list: List<FamilyAddMemberEntity.Members>):BaseDialog(context), BleConnectResultListener{
    // Null when the platform reports no Bluetooth adapter; checkOpenBle then shows a toast and
    // dismisses.
    private var mBluetoothAdapter: BluetoothAdapter? = null
    var mContext:Context?=null
    private var mSerial_number=""
    // Id of the chosen member, set by the item click listener and passed to the ECG screen as the
    // "uesrID" extra; it stays null until an item is tapped.
    private var mID:String?=null
    // Running sum of every horizontal dx the list reports, used to position the slider thumb.
    private var endX:Float =0.0f
    // Set to false by connet, so taps on list items are ignored once a connection attempt has
    // begun.
    private var isEnabled=true
    init {
        mContext=context
        mSerial_number=serial_number
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val inflater = LayoutInflater.from(context)
        setContentView(inflater.inflate(R.layout.dialog_choose_user, null))
        setCancelable(false)
        val layoutParams = window?.attributes
        layoutParams?.width = LinearLayout.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.CENTER)
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        val gridLayoutManager=GridLayoutManager(context, 1)
        gridLayoutManager.orientation=GridLayoutManager.HORIZONTAL
        rv_data.layoutManager=gridLayoutManager
        val userAdapter= JiankangUserAdapter()
        userAdapter.setHasStableIds(true)
        userAdapter.bindToRecyclerView(rv_data)
        userAdapter.setNewData(list)
        // The slider indicator is shown only for more than three members: 4 shows it, while 3
        // leaves its layout visibility unchanged.
        if (list.size >3){
            lay_slip.visibility=View.VISIBLE
        }
        // Selecting an item marks it, vibrates for 35 ms, enables the start button and records the
        // member id for toEcg.
        userAdapter.setOnItemClickListener { adapter, _, position ->
            if (isEnabled){
                userAdapter.checkItem(position)
                VibrateUtils.vibrate(35)
                bnt_start.setBackgroundResource(R.drawable.app_btn_bg_r33)
                bnt_start.isEnabled=true
                val item = adapter.getItem(position) as FamilyAddMemberEntity.Members
                mID=item.id
                tv_out.visibility=View.INVISIBLE
            }

        }

        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 列表可横向滚动的最大距离
                val totaldx =(rv_data.computeHorizontalScrollRange()+ 10 * ScreenUtils.getScreenDensity() + 5)-layou_bg.width+ConvertUtils.dp2px(31F)
                endX += dx
                // 已滚动距离与最大滚动距离的比例
                val v = endX/totaldx
                // slipView左右移动到最大位置的距离
                val maxSlip = ( view_slip_front.parent as ViewGroup).width - view_slip_front.width
                // 按比例平移滑块，单位像素
                view_slip_front.translationX = (v*maxSlip)
            }
        })

        // tv_out and bnt_start start the same check chain.
        tv_out.setOnClickListener {
            checkOpenBle()
        }
        bnt_start.setOnClickListener {
            checkOpenBle()
        }
        iamge_out.setOnClickListener {
            BLEManager.getInstance(mContext).onColse()
            this.dismiss()
        }
        BLEManager.getInstance(mContext).setBind(false)
    }

    // Entry point of the connect flow, reached from either button.
    private fun checkOpenBle(){
        if (null == mBluetoothAdapter) {
            ToastUtils.showLong("未发现蓝牙设备")
            dismiss()
            return
        }
        // When Bluetooth is off, this only asks the system to enable it; no result is observed
        // here, so the user must tap again to continue.
        if (!mBluetoothAdapter?.isEnabled()!!) {
            //先开启蓝牙
            var enableBtIntent=Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            mContext?.startActivity(enableBtIntent)
        }else{
            // If BLEManager already knows this serial, it connects directly, skipping the
            // permission and location-service checks.
            val deviceIsExist = BLEManager.getInstance(mContext).deviceIsExist(mSerial_number)
            LogUtils.d("${mSerial_number}-------deviceIsExist=${deviceIsExist}")
            if (deviceIsExist){
                connet()
            }else{
                checkBluetoothPermission()
            }

        }
    }

    // On API 31 and above, the scan, advertise and connect permissions must be granted before the
    // location check runs; below 31, it goes straight to the location permission.
    private fun checkBluetoothPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionDialog(mContext!!, "提示", "蓝牙、定位权限使用说明：\n用于实现设备的配网功能", "确定",
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)){    }
                //12及以上
                PermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                        .callback(object: PermissionUtils.SimpleCallback{
                            // Granting moves on to the fine-location request in checkPermission.
                            override fun onGranted() {
                                checkPermission()
                            }

                            override fun onDenied() {
                                CommonDialog(mContext!!,
                                    false,
                                    "提示",
                                    "蓝牙相关权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开"
                                        ,"取消","去设置"){
                                    // The value 1 opens this app's details page in system
                                    // settings; any other value dismisses the chooser dialog.
                                    if (it==1){
                                        val intent = Intent()
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // Lets the settings screen start even when mContext is not
                                        // an Activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.data = Uri.fromParts("package", mContext?.packageName, null)
                                        mContext?.startActivity(intent)
                                    }else{
                                        dismiss()
                                    }
                                }.show()
                            }
                        })
                        .rationale(object: PermissionUtils.OnRationaleListener {
                            override fun rationale(activity: com.blankj.utilcode.util.UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                                // The rationale step always lets the request be asked again.
                                shouldRequest!!.again(true)
                            }
                        }).request()
        } else {
            checkPermission()

        }
    }


     // Requests fine location; on grant, it continues to the location-service check in toGPS. On
     // denial, it offers the app settings page or dismisses the chooser.
     fun checkPermission(){
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .callback(object: PermissionUtils.SimpleCallback {
                override fun onGranted() {
                   toGPS()
                }
                override fun onDenied() {
                    CommonDialog(mContext!!,
                        false,
                        "提示",
                        "位置信息权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开"
                            ,"取消","去设置"){
                            if (it==1){
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.data = Uri.fromParts("package", mContext?.packageName, null)
                                mContext?.startActivity(intent)
                            }else{
                                dismiss()
                            }
                    }.show()
                }
            })
            .rationale(object: PermissionUtils.OnRationaleListener {
                override fun rationale(activity: com.blankj.utilcode.util.UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                    shouldRequest!!.again(true)
                }
            }).request()
    }


    // Connects only when system location services are on; otherwise it offers the location
    // settings screen, and cancelling dismisses the chooser.
    fun toGPS(){
        if (!MyAndroidUtils.isLocServiceEnable(mContext)) {
            CommonDialog(mContext!!,
                false,
                "提示",
                "为了您能正常连接到蓝牙设备，应用需要打开定位服务"
                    ,"取消","前往设置"){
                if (it==1){
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    mContext?.startActivity(intent)
                }else{
                    dismiss()
                }
            }.show()
        }else{
            connet()
        }
    }


    private fun toEcg(){
        // Skips the launch if the dialog has already been dismissed, so a late success callback
        // does not open the ECG screen.
        if (isShowing){
            var intent=Intent(mContext, EcgIngMainActivity::class.java)
            intent.putExtra("serial_number","${mSerial_number}")
            // mID can still be null here when a known device was connected without an item being
            // selected.
            intent.putExtra("uesrID",mID)
            mContext?.startActivity(intent)
            dismiss()
        }
    }


    // Hides both buttons and shows the progress bar before handing this dialog to BLEManager as
    // the result listener; from then on, the flow continues only through the callbacks below.
    private fun connet() {
        isEnabled=false
        bnt_start.visibility=View.GONE
        tv_out.visibility=View.GONE
        progressBar.visibility=View.VISIBLE
        BLEManager.getInstance(mContext).setEcgMoudel(true)
        BLEManager.getInstance(mContext).connectBluetoothDevice(mSerial_number, this)
    }

    // Opens the failure screen with the serial and a "test_source" tag; the chooser itself stays
    // open.
    private fun toFire() {
        var intent=Intent(mContext, BluetoothConnectFailedActivity::class.java)
        intent.putExtra("serial_number", "${mSerial_number}")
        intent.putExtra("source_type", "test_source")
        mContext?.startActivity(intent)
    }


    // A failed scan start goes straight to the failure screen.
    override fun onScanStarted(success: Boolean) {
        if (success){
            tv_hint.text="正在搜索设备，请稍后..." //正在搜索设备，请稍后
        }else{
            toFire()
        }
    }
    override fun onConnectStarted(success: Boolean) {
        if (success){
            tv_hint.text="正在连接设备，请稍后..."
        }else{
            toFire() //跳转去解决
        }
    }

    override fun onConnectSucceed() {
        // Posts "Jj" before opening the ECG screen; disconnect posts "Yy" and reconnect posts "Zz"
        // for other subscribers on the Bus.
        Bus.send(PostEventBus("Jj"))
        toEcg()
    }
    // The error text in result is not used; every error leads to the same failure screen.
    override fun onConnectError(result: String) {
        toFire() //跳转去解决
    }
    override fun onDisConnect() {
        Bus.send(PostEventBus("Yy"))
    }

    override fun onReConneting() {
        Bus.send(PostEventBus("Zz"))
    }



}
