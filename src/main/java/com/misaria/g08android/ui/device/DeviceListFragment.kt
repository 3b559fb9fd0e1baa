/*
 * Shows the user's devices in a list fragment, loading them through the presenter and polling
 * again every five seconds while the fragment is resumed and cycling is on. Adapter action
 * callbacks and item clicks open the detail, temperature and room screens, or ask the presenter
 * for members; that result opens a user-choice dialog. Both add buttons run a permission chain:
 * Bluetooth permissions on Android 12 and newer, then fine location, and the add-device screen
 * starts only once location is granted. Bus events and an OK result from the detail screen trigger
 * a quiet reload. The bus subscription and the timer are released in onDestroy.
 */
package com.misaria.g08android.ui.device

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_ADVERTISE
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.DevicePresenter
import com.misaria.g08android.ui.device.connet.AddDeviceMainActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.widget.ChooseUserDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.dialog.SingleBntDialog
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListFragment
import java.util.Timer
import java.util.TimerTask

class DeviceListFragment :
    BaseMvpLoadListFragment<DeviceEntity, JianKangContracts.DeviceModel, JianKangContracts.DeviceView, JianKangContracts.DevicePresenter>(),
    JianKangContracts.DeviceView {
    /**
     * Passed to every device-list request. This class never reassigns it.
     */
    private var familyId = ""
    /**
     * Add button inside the empty-list view. It stays null until initView inflates that view.
     */
    private var bntView: Button? = null
    private var mTimer: Timer? = null
    /**
     * Polling gate that callers can switch through setCycle. It is checked on each timer tick
     * together with isResume.
     */
    private var isCycle = true
    private var isResume: Boolean = false

    override fun createPresenter() = DevicePresenter()
    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_device_list
    }

    override fun lazyLoad() {

        loadData(true)
    }

    /**
     * The callback receives an action index and the tapped entity. Indices 0 and 2 first reject
     * offline devices with a dialog and return early, so they never navigate or send a request.
     */
    override fun createAdapter() = DeviceAdapter { position, bean ->
        when (position) {
            0 -> {
                val status = bean.status
                if (status.status == "offline") {
                    SingleBntDialog(mContext, "温馨提示", "该设备已离线，请将设备\n调整为空闲状态以便继续使用~", "知道了") {
                    }.show()
                    return@DeviceAdapter
                }
                val intent = Intent(mContext, DeviceSetTemperatureActivity::class.java)
                // This branch uses the extra key serial_number, while the other branches use
                // serialNumber.
                intent.putExtra("serial_number", bean.serialNumber)
                startActivity(intent)
            }
            1 -> {
                val intent = Intent(mContext, WashRoomListActivity::class.java)
                // Passes a boolean that is true only when the role string is exactly ADMIN.
                intent.putExtra("isAdmin", bean.role == "ADMIN")
                intent.putExtra("serialNumber", bean.serialNumber)
                startActivity(intent)
            }
            2 -> {
                val status = bean.status
                if (status.status == "offline") {
                    SingleBntDialog(mContext, "温馨提示", "该设备已离线，请将设备\n调整为空闲状态以便继续体验~", "知道了") {
                    }.show()
                    return@DeviceAdapter
                }
                // The reply comes back in getAllMembersResult, which shows the choice dialog.
                presenter.getAllMembers(true, bean.serialNumber)
            }

            3 -> {
                val intent = Intent(mContext, DeviceDetailsActivity::class.java)
                intent.putExtra("serialNumber", bean.serialNumber)
                // Request code 10001 is matched in onActivityResult, so the list reloads when the
                // detail screen finishes with an OK result.
                startActivityForResult(intent, 10001)
                MANServiceUtils.send("2_my_device_view", 0, "Main", null)
            }
        }
    }.apply {
        // A tap on the row itself behaves like action 3: it opens details for a result and logs
        // the same event.
        setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as DeviceEntity
            val intent = Intent(mContext, DeviceDetailsActivity::class.java)
            intent.putExtra("serialNumber", bean.serialNumber)
            startActivityForResult(intent, 10001)
            MANServiceUtils.send("2_my_device_view", 0, "Main", null)
        }
    }

    private var mChooseUserDialog: ChooseUserDialog? = null

    override fun initData() {
        loadData(true)
    }

    override fun getRecyclerViewLayoutManager() = LinearLayoutManager(mContext)
    /**
     * Load-more is off, so each getDeviceList call fetches the whole list.
     */
    override fun openLoadMore() = false
    override fun loadListData(isRefresh: Boolean) {
        presenter.getDeviceList(familyId, isRefresh)
    }

    override fun initEvent(view: View) {
        super.initEvent(view)

        // The header button and the empty-view button share one path, so the permission flow is
        // the same whichever one is visible.
        requireView().findViewById<Button>(R.id.bnt_add).setOnClickListener {
            checkBluetoothPermission()
            MANServiceUtils.send("2_add_device_button_click", 0, "Main", null)
        }
        // The safe call means this listener is attached only if initView already set bntView.
        bntView?.setOnClickListener {
            checkBluetoothPermission()
            MANServiceUtils.send("2_add_device_button_click", 0, "Main", null)
        }
    }

    private fun checkBluetoothPermission(){
        // Android 12 (API 31) and newer need the runtime Bluetooth permissions before the location
        // check. Older versions go straight to location.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            //12以上需要动态申请蓝牙权限
            PermissionDialog(mContext,"提示","蓝牙、定位权限使用说明：\n用于实现设备的配网功能",
                "确定", arrayOf(
                    BLUETOOTH_SCAN,
                    BLUETOOTH_ADVERTISE,
                    BLUETOOTH_CONNECT,
                    ACCESS_FINE_LOCATION)){
            }
            PermissionUtils.permission(BLUETOOTH_SCAN,BLUETOOTH_ADVERTISE,BLUETOOTH_CONNECT)
                .callback(object :PermissionUtils.SimpleCallback{
                    override fun onGranted() {
                        // Granting the Bluetooth permissions only moves on to the location
                        // request. The add-device screen is started from there.
                        checkPermission()
                    }

                    override fun onDenied() {
                            CommonDialog(mContext,false,"提示","蓝牙相关权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开\n\n蓝牙、定位权限使用说明：用于实现设备的配网等功能","取消","去设置"){
                                // The dialog reports 1 for its second button. That button opens
                                // this app's system details page, where the user can grant the
                                // permission by hand.
                                if (it==1){
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.data = Uri.fromParts("package", mContext.packageName, null)
                                    mContext.startActivity(intent)
                                }
                            }.show()
                    }
                })
                .rationale(PermissionUtils.OnRationaleListener { _, it ->
                    it.again(true)
                }).request()
        }else{
            checkPermission()
        }
    }

    fun checkPermission() {
        PermissionUtils.permission(ACCESS_FINE_LOCATION)
            .callback(object :PermissionUtils.SimpleCallback{
                override fun onGranted() {
                    // Reached only after location is granted, and on Android 12+ only after the
                    // Bluetooth permissions were granted too.
                    startActivity(AddDeviceMainActivity::class.java)
                }

                override fun onDenied() {
                    CommonDialog(mContext,false,"提示","位置权限被拒绝，相关功能将无法使用，若想继续使用，请去应用权限设置打开\n\n蓝牙、定位权限使用说明：用于实现设备的配网等功能","取消","去设置"){
                        if (it==1){
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.fromParts("package", mContext.packageName, null)
                            mContext.startActivity(intent)
                        }
                    }.show()
                }
            })
            .rationale(PermissionUtils.OnRationaleListener { _, it ->
                it.again(true)
            }).request()
    }

    /**
     * An empty list hides the header add area, so the adapter's empty view with its own add button
     * is what the user sees.
     */
    override fun getDeviceListResult(list: List<DeviceEntity>) {
        if (list.isEmpty())
            requireView().findViewById<RelativeLayout>(R.id.layou_add).visibility = View.GONE
        else
            requireView().findViewById<RelativeLayout>(R.id.layou_add).visibility = View.VISIBLE
    }

    override fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>, serialNumber: String) {
        if (list.isNotEmpty()) {
            // Clears every member's check flag before the dialog opens, so earlier selections
            // never show as preselected.
            list.forEach { it.check = false }
            // The dialog is kept in a field so the Z1 bus event can dismiss it later.
            mChooseUserDialog = ChooseUserDialog(mContext, serialNumber, list).apply {
                    show()
                }
        }

    }

    override fun initView(view: View) {
        // Subscribes before the base view setup runs.
        initBus()
        super.initView(view)
        val emptyView = layoutInflater.inflate(R.layout.view_empty_device_list, null)
        bntView = emptyView.findViewById<Button>(R.id.bnt)
        mAdapter.setEmptyView(emptyView)
    }

    fun setCycle(is_cycle: Boolean) {
        isCycle = is_cycle
    }

    private fun reFresh() {
        // Passes false as the refresh flag, the same value the polling timer uses.
        presenter.getDeviceList(familyId, false)
    }

    private fun initBus() {
        val subscription = Bus.observe<PostEventBus>()
            .subscribe {
                // Codes Dd and Ee reload the list, Z1 closes the member dialog, and all other
                // codes are ignored.
                when (it.busCode) {
                    "Dd", "Ee" -> reFresh()
                    "Z1" -> mChooseUserDialog?.dismiss()
                    else -> {}
                }
            }
        // Ties the subscription to this fragment so Bus.unregister(this) in onDestroy releases it.
        subscription.registerInBus(this)
    }


    override fun onResume() {
        super.onResume()
        isResume = true
        // The null check in timeLoop keeps repeated resumes from creating more than one timer.
        timeLoop()
    }

    override fun onPause() {
        super.onPause()
        // The timer keeps running, but its ticks do nothing until the next resume.
        isResume = false
    }

    private fun timeLoop() {
        if (mTimer == null) {
            mTimer = Timer()
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    // Both flags are read on the timer thread at every tick.
                    if (isCycle && isResume)
                        presenter.getDeviceList(familyId, false)
                }
            }

            // The first run comes 5000 ms after scheduling, then one every 5000 ms, until the
            // timer is cancelled in onDestroy.
            mTimer!!.schedule(timerTask, 5000, 5000)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is the value of Activity.RESULT_OK.
        if (resultCode == -1 && requestCode == 10001) {
            reFresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
        if (mTimer != null && mTimer != null) {
            mTimer?.cancel()
        }
    }

}
