/*
 * Hosts a screen that finds nearby Bluetooth LE devices, shows the unbound ones in a two-column
 * grid, and opens BluetoothConectActivity for the one the user taps. Setup runs in a fixed order:
 * BLE feature and adapter check, runtime permissions, Bluetooth enabled, location service on, then
 * scanning. Scanning runs in 10000 ms rounds driven by scanHandler, and rounds keep restarting
 * while isRetry is true. Each scan result whose serial number can be read goes to the presenter.
 * Results return through getDeviceResult and errResult, which fill the adapter, mProductList and
 * the two filter lists that later scan results are checked against.
 */
package com.misaria.g08android.ui.device.connet.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.SearchBleAdapter
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.entity.SearchBleEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.BluetoothListFragmentPresenter
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.MyAndroidUtils
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import java.io.Serializable
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class BluetoothListFragment : BaseMvpFragment<JianKangContracts.BluetoothListFragmentModel, JianKangContracts.BluetoothListFragmentView, JianKangContracts.BluetoothListFragmentPresenter>(), JianKangContracts.BluetoothListFragmentView {
    override fun createPresenter(): JianKangContracts.BluetoothListFragmentPresenter {
        return BluetoothListFragmentPresenter()
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_bluetooth_connet
    }
    //提示页面
    private val HINT_REQUIRE_CODE = 10007
    //location
    private val BT_OPEN_GPS = 10008
    //蓝牙请求码
    private val BT_OPEN_REQUIRE_CODE = 10009

    //扫描动画
    private var gifDrawable: GifDrawable? = null

    //设备对象
    private var mBluetoothAdapter: BluetoothAdapter? = null
    //搜索的蓝牙设备列表
    private var searchBluetoothDeviceList: MutableList<BluetoothDevice> = mutableListOf()
    //服务器查询有设备但已经被绑定了的蓝牙设备列表
    private var bindBluetoothDeviceList: MutableList<BluetoothDevice> = mutableListOf()
    //后台返回的商品数据
    private var mProductList: MutableList<ProductAddInfo> = mutableListOf()

    //搜索结果回调
    private var mScanCallback: ScanCallback? = null

    //定时器
    private var isRetry = true
    /**
     * Epoch millis taken in initData and after a device tap. For example, startTime 1000 and
     * stopTime 8500 report a search time of 7500 ms.
     */
    private var startTime = 0L
    private var stopTime = 0L

    //点击的设备对象
    private var itemBluetoothDevice: BluetoothDevice? = null
    private var serial_number: String? = null//序列号
    /**
     * Calling apply on the Lazy and reading value forces the adapter to be created while the
     * fragment is constructed, so the click listener is set before initView binds the adapter.
     */
    private val bluAdapter by lazy { SearchBleAdapter() }.apply {
        value.setOnItemClickListener { adapter, _, position ->
            isRetry = false
            scanLeDevice(false)
            // The same position is used later to index mProductList. getDeviceResult appends to
            // the adapter and to mProductList together, so both keep the same order.
            itemBluetoothDevice = (adapter.getItem(position) as SearchBleEntity).device
            itemBluetoothDevice ?: return@setOnItemClickListener
            // A device with no name cannot yield a serial number. retry clears every list and
            // restarts the scan loop.
            itemBluetoothDevice?.name ?: let {
                showToast("设备不存在，重新开启扫描", Toast.LENGTH_LONG)
                retry()
                return@setOnItemClickListener
            }

            MANServiceUtils.send("10-device-click", 0, "AddDevice", null)
            stopTime = TimeUtils.getNowMills()
            //埋点统计:搜索时长
            MANServiceUtils.send("10-search-time", stopTime - startTime, "BluetoothConect", null)
            // The !! is covered by the name null-check above.
            serial_number = MyAndroidUtils.getSerialNumber(itemBluetoothDevice?.name!!)
            val intent=Intent(mContext, BluetoothConectActivity::class.java)
            intent.putExtra("ProductAddInfo",mProductList[position] as Serializable)
            intent.putExtra("serial_number",serial_number)
            intent.putExtra("itemBluetoothDevice",itemBluetoothDevice)
            intent.putExtra("source_type","bind_source")
            startActivity(intent)
        }
    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv_tab_title).text = "扫描附近设备"
        // 透明的 StatusBar
        BarUtils.setStatusBarColor(requireActivity(),Color.TRANSPARENT)
        // The light-mode flag is the inverse of dark mode, so status bar icons stay readable over
        // the transparent bar.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(requireActivity(), false)
        } else {
            BarUtils.setStatusBarLightMode(requireActivity(), true)
        }

        // Sizes the placeholder view to the status bar height because the status bar is
        // transparent and the layout sits under it.
        requireView().findViewById<View>(R.id.view_status_bar).setWidthHeight(requireView().findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
        requireView().findViewById<TextView>(R.id.tv_hint).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager=GridLayoutManager(mContext,2)
        bluAdapter.bindToRecyclerView(requireView().findViewById(R.id.rv_data))

        var view=layoutInflater.inflate(R.layout.view_empty_normal, null)
        var tv_text=view.findViewById<TextView>(R.id.tv_text)
        tv_text.text="暂无设备~"
        bluAdapter.emptyView=view
        gifDrawable = GifDrawable(resources, R.drawable.scanning)
        requireView().findViewById<GifImageView>(R.id.image_gif)
                .setImageDrawable(gifDrawable)
        gifDrawable?.start()
        // The GIF is started with a high loop count, and onPause and onResume stop and restart it.
        gifDrawable?.loopCount = 10000
    }

    override fun initData() {
        startTime = TimeUtils.getNowMills()
        init()
    }

    /**
     * Scanning is reached only through checkBluetoothPermission when BLE is supported and an
     * adapter exists. Otherwise a message panel is shown with the open button hidden, since there
     * is nothing to enable.
     */
    private fun init() {
        //初始化扫描的返回值
        innitScanCallbak()
        //蓝牙
        if (requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            if (mBluetoothAdapter == null) {
                requireView().findViewById<TextView>(R.id.tv_no).text = "当前设备没有发现蓝牙模块"
                requireView().findViewById<LinearLayout>(R.id.layou_open).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_open).visibility = View.GONE
            } else {
                checkBluetoothPermission()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_no).text = "当前设备不支持蓝牙功能"
            requireView().findViewById<LinearLayout>(R.id.layou_open).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_open).visibility = View.GONE
        }
    }

    override fun initEvent(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Clears isRetry before stopping, so a pending scanRestartTask will not begin another
            // round after the screen finishes.
            gifDrawable?.stop()
            isRetry = false
            scanLeDevice(false)
            finishActivity()
        }

        requireView().findViewById<Button>(R.id.btn_open).setOnClickListener {//打开蓝牙
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, BT_OPEN_REQUIRE_CODE)
        }

        requireView().findViewById<TextView>(R.id.tv_hint).setOnClickListener {//扫描不到
            MANServiceUtils.send("10-Not-found-click", 0, "AddDevice", null)
            gifDrawable?.stop()
            isRetry = false
            scanLeDevice(false)
            val intent = Intent(mContext, BluetoothConnectHintActivity::class.java)
            // The result is handled under HINT_REQUIRE_CODE in onActivityResult, which restarts
            // scanning in every case.
            startActivityForResult(intent, HINT_REQUIRE_CODE)
        }
    }

    /**
     * 重试
     */
    private fun retry() {
        // Replaces the lists instead of clearing them. The scan callback reads these fields on
        // each result, so it sees the new empty lists at once.
        bluAdapter.setNewData(ArrayList<SearchBleEntity>())
        searchBluetoothDeviceList = ArrayList()
        bindBluetoothDeviceList = ArrayList()
        mProductList = ArrayList()
        isRetry = true
        scanLeDevice(true)
    }

    /**
     * 扫描到的设备信息
     */
    override fun getDeviceResult(data: ProductAddInfo?, serial_number: String, device: BluetoothDevice) {
        //扫描到的设备信息
        if (data == null) return
        val name = data.name
        val entity = SearchBleEntity()
        // Only bind_status 0 is shown. Any other status puts the device in
        // bindBluetoothDeviceList, which keeps onScanResult from querying it again.
        if (data.bind_status == 0) {//未绑定
            // Duplicates are judged by device name through dataBleIsOK. A second device with a
            // name already in the grid is not shown or added to searchBluetoothDeviceList.
            if (dataBleIsOK(device, bluAdapter.data)) {
                entity.name = name
                entity.device = device
                searchBluetoothDeviceList.add(device)
                mProductList.add(data)
                bluAdapter.addData(entity)
            }
        } else {//已被绑定
            bindBluetoothDeviceList.add(device)
        }
    }

    /**
     * 查询失败的蓝牙设备，加入过滤列表
     */
    override fun errResult(device: BluetoothDevice) {
        // A failed lookup is filtered the same way as a bound device, so it is not queried again
        // until the lists are reset.
        bindBluetoothDeviceList.add(device)
    }

    //检查蓝牙权限
    private fun checkBluetoothPermission() {
        // From Android 12 (API 31), the Bluetooth scan, advertise and connect permissions are
        // requested first and location follows on grant. Older versions go straight to the
        // location request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionDialog(mContext, "提示", "蓝牙、定位权限使用说明：\n用于实现设备的配网功能", "确定", arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)) { }
            PermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    checkPermission()
                }

                override fun onDenied() {
                    showToast("蓝牙权限被拒绝，相关功能将无法使用", Toast.LENGTH_LONG)
                }
            }).rationale { _, it -> it.again(true) }.request()
        } else {
            checkPermission()
        }
    }

    private fun checkPermission() {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // The !! depends on init having found an adapter before it reached this path. With
                // Bluetooth off, the panel switches to the enable prompt whose button sends
                // ACTION_REQUEST_ENABLE.
                if (!mBluetoothAdapter!!.isEnabled) {
                    requireView().findViewById<TextView>(R.id.tv_no).text = "蓝牙未打开无法扫描到设备"
                    requireView().findViewById<LinearLayout>(R.id.layou_fund).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layou_open).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn_open).visibility = View.VISIBLE
                } else {
                    toGPS()
                }
            }

            override fun onDenied() {
                showToast("权限被拒绝，相关功能将无法使用", Toast.LENGTH_LONG)
            }
        }).rationale { _, it -> it.again(true) }.request()
    }

    /**
     * Location services must be on for BLE scan results on these Android versions. Tag 1 is the
     * "go to settings" button, and any other choice closes the screen.
     */
    private fun toGPS() {
        //判断是否打开了位置服务（定位）
        if (MyAndroidUtils.isLocServiceEnable(mContext)) {
            isRetry = true
            scanLeDevice(true)
        } else {
            CommonDialog(mContext, false, "提示", "为了您能正常扫描到蓝牙设备，应用需要打开定位服务", "取消", "前往设置") { tag: Int ->
                when (tag) {
                    1 -> {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, BT_OPEN_GPS)
                    }
                    else -> {
                        finishActivity()
                    }
                }
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the Bluetooth enable request goes on to the location check only if the
        // adapter is now enabled.
        if (requestCode == BT_OPEN_REQUIRE_CODE) {
            if (mBluetoothAdapter!!.isEnabled) {
                toGPS()
            } else {
                showToast("蓝牙开启失败，暂无法使用蓝牙配网模式", Toast.LENGTH_LONG)
            }
        } else if (requestCode == BT_OPEN_GPS) {
            //判断是否打开了位置服务（定位）
            if (MyAndroidUtils.isLocServiceEnable(mContext)) {
                // Location turned on in settings starts scanning directly.
                scanLeDevice(true)
            } else {
                //取消了，还是回到初始页面
                finishActivity()
                showToast("未打开定位权限，暂无法使用蓝牙配网模式", Toast.LENGTH_LONG)
            }
        } else if (requestCode == HINT_REQUIRE_CODE) {
            // On RESULT_OK from the hint screen, all state is reset. If Bluetooth is on, scanning
            // restarts. If it is off, init reruns the full permission and enable chain. Any other
            // result resumes scanning without clearing the lists.
            if (resultCode == Activity.RESULT_OK) {
                if (mBluetoothAdapter!!.isEnabled) {
                    isRetry = true
                    scanLeDevice(true)
                    gifDrawable?.start()
                    bluAdapter.setNewData(ArrayList<SearchBleEntity>())
                    searchBluetoothDeviceList = ArrayList()
                    bindBluetoothDeviceList = ArrayList()
                    mProductList = ArrayList()
                } else {
                    gifDrawable?.start()
                    bluAdapter.setNewData(ArrayList<SearchBleEntity>())
                    searchBluetoothDeviceList = ArrayList()
                    bindBluetoothDeviceList = ArrayList()
                    mProductList = ArrayList()
                    this.init()
                }
            } else {
                isRetry = true
                scanLeDevice(true)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        gifDrawable?.stop()
    }

    override fun onResume() {
        super.onResume()
        gifDrawable?.start()
    }

    /**
     * The Handler has no Looper argument, so it is tied to the looper of the thread that
     * constructs the fragment.
     */
    private val scanHandler = Handler()
    /**
     * Ends the current 10000 ms round. Stopping and starting again gives a new scan session each
     * round.
     */
    private val scanRestartTask = Runnable {
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
        if (isRetry) {//重试
            scanLeDevice(true)
        }
    }

    /**
     * Each enable call cancels the pending round end before posting a new one, so repeated calls
     * never stack several restart tasks. Disable only stops the scanner and leaves any pending
     * task in place. That task stops again and restarts only if isRetry is still true.
     */
    private fun scanLeDevice(enable: Boolean) {
        if (enable) {
            //开始扫描  10s
            requireView().findViewById<LinearLayout>(R.id.layou_open)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layou_fund)?.visibility = View.VISIBLE
            // Each scan runs for 10000 ms, is stopped, and starts again while isRetry is true.
            // Every call with enable replaces any pending delayed stop, so isRetry must be cleared
            // before stopping for the loop to end.
            scanHandler.removeCallbacks(scanRestartTask)
            scanHandler.postDelayed(scanRestartTask, 10000)
            mBluetoothAdapter?.bluetoothLeScanner?.startScan(mScanCallback)
        } else {
            mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
        }
    }

    /**
     * 初始化回调函数
     */
    private fun innitScanCallbak() {
        // Built once so startScan and stopScan get the same callback instance, which the scanner
        // needs to match a stop to its scan.
        if (mScanCallback == null) {
            mScanCallback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult?) {
                    super.onScanResult(callbackType, result)
                    //过滤设备为null的数据
                    val device = result?.device ?: return
                    // A device goes to the presenter only when MyAndroidUtils.dataIsOK accepts it
                    // against both the shown list and the bound or failed list. Without this check
                    // every advertisement would trigger another server lookup.
                    if (MyAndroidUtils.dataIsOK(device, searchBluetoothDeviceList) &&
                            MyAndroidUtils.dataIsOK(device, bindBluetoothDeviceList)) {
                        val serial_number = MyAndroidUtils.getSerialNumber(device.name)
                        // Devices whose name gives no serial number are skipped.
                        serial_number?.let { presenter.getDeviceData(device, it) }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while Bluetooth is off. The !! requires that init found an adapter. isRetry
     * follows isStart, so false both stops scanning and ends the restart loop.
     */
    fun statrDiscovery(isStart: Boolean) {
        if (mBluetoothAdapter!!.isEnabled) {
            isRetry = isStart
            scanLeDevice(isStart)
            if (isStart) {
                if (MyUtils.getDarkModeStatus(mContext)) {
                    BarUtils.setStatusBarLightMode(requireActivity(), false)
                } else {
                    BarUtils.setStatusBarLightMode(requireActivity(), true)
                }
            }
        }
    }

    /**
     * 判定是否存在相同的蓝牙，如果有不显示
     */
    private fun dataBleIsOK(device: BluetoothDevice?, list: List<SearchBleEntity>?): Boolean {
        list ?: return true
        if (list.isNotEmpty()) {
            list.forEach {
                if (it.device.getName() == device?.getName()) {
                    return false
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRetry is cleared first, so a scanRestartTask still queued only stops the scanner. The
        // callback is dropped after the final stopScan has used it.
        isRetry = false
        scanLeDevice(false)
        mBluetoothAdapter?.cancelDiscovery()
        gifDrawable?.recycle()
        mScanCallback = null
    }
}
