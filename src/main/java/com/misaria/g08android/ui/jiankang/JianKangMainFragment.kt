/*
 * Shows a health screen made of a banner, then either the current user's health data list, a pager
 * of bound devices, or an empty no-device layout, with entry points to health pages, ECG, and
 * adding a device. Loading runs as a chain: initData fetches the banner, a banner success fetches
 * health data, and null health data falls back to fetching the device list, whose result picks
 * which layout is visible. The onClickEcg flag is shared between the ECG entry and
 * getDeviceListResult, so that the same device-list call either redraws the pager or routes to
 * ECG. Event-bus subscriptions are set up in initView and released in onDestroy.
 */
package com.misaria.g08android.ui.jiankang

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.JianKangDeviceViewPageAdapter
import com.misaria.g08android.adapter.JianKangMineDataAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.BannerEntity
import com.misaria.g08android.entity.DeviceChooseEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.JianKangMainPresenter
import com.misaria.g08android.ui.device.DeviceChooseListActivity
import com.misaria.g08android.ui.device.connet.AddDeviceMainActivity
import com.misaria.g08android.utils.BannerHelper
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.ChooseUserDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.dialog.SingleBntDialog
import com.en.libcommon.sp.SpConstant
import com.misaria.g08android.ui.mine.JianKangDataActivity
import com.xx.baseuilibrary.mvp.BaseMvpFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_jiankang.*

class JianKangMainFragment : BaseMvpFragment<FamilyContracts.JianKangMainModel, FamilyContracts.JianKangMainView, FamilyContracts.JianKangMainPresenter>(), FamilyContracts.JianKangMainView {

    // Created on first use in initView, where it gets an empty list so the ViewPager has an
    // adapter before any device data arrives.
    private val mDeviceAdapter: JianKangDeviceViewPageAdapter by lazy {
        JianKangDeviceViewPageAdapter(mContext)
    }
    private val mJianKangMineDataAdapter: JianKangMineDataAdapter by lazy {
        // The callback gives a type, a status text s and a last value s1. An empty s means real
        // data exists, so the data screen opens; a non-empty s is routed by type instead. For
        // example, type "17" with an empty s opens JiankangDetailsActivity with sensor_type "17",
        // the saved user id, and s1 as lastData.
        JianKangMineDataAdapter { type, s, s1 ->
            when (type) {
                "resp_rate", "17", "22", "23", "44" -> {
                    if (TextUtils.isEmpty(s)) {
                        val intent = Intent(mContext, JiankangDetailsActivity::class.java)
                        intent.putExtra("sensor_type", type)
                        intent.putExtra("userId", SpConstant.getUserID())
                        intent.putExtra("lastData", s1)
                        startActivity(intent)
                    } else {
                        toHintActivity(type)
                    }
                }
                "18", "21" -> {
                    // For these types a non-empty s must match one of two exact texts; any other
                    // text does nothing when tapped.
                    if (TextUtils.isEmpty(s)) {
                        val intent = Intent(mContext, JiankangHistoryActivity::class.java)
                        intent.putExtra("sensor_type", type)
                        intent.putExtra("userId", SpConstant.getUserID())
                        startActivity(intent)
                    } else {
                        if (s == "敬请期待") {
                            toHintActivity(type)
                        } else if (s == "请完善健康档案") {
                            val intent = Intent(mContext, JianKangDataActivity::class.java)
                            intent.putExtra("type", 1)
                            // The result is handled in onActivityResult, which reloads health data
                            // on RESULT_OK without checking this request code.
                            startActivityForResult(intent, INTENT_CODE)
                        }
                    }
                }
                "ecg_type" -> {
                    // With an empty s, the ECG history opens with the fixed sensor type "43";
                    // otherwise s is passed on as the batchId of one ECG record.
                    if (TextUtils.isEmpty(s)) {
                        val intent = Intent(mContext, ECGHistoryActivity::class.java)
                        intent.putExtra("sensor_type", "43")
                        intent.putExtra("userId", SpConstant.getUserID())
                        startActivity(intent)
                    } else {
                        val intent = Intent(mContext, LookECGImageActivity::class.java)
                        intent.putExtra("userId", SpConstant.getUserID())
                        intent.putExtra("batchId", s)
                        intent.putExtra("isHide", false)
                        startActivity(intent)
                    }
                }
                "rczs_type" -> {//如厕指数
                    val webUrl = WebKey.getWebUrl("intro/score")
                    WebViewActivity.start(mContext, "如厕指数", webUrl)
                }
                else -> {

                }
            }
        }
    }
    // Used only as the request code when opening JianKangDataActivity.
    val INTENT_CODE = 1111
    // Updated only in onPageSelected and used there to set the arrow states.
    private var pagePosition = 0
    // When true, the next getDeviceListResult routes to ECG instead of redrawing the pager; it is
    // cleared after every result or error of that call.
    private var onClickEcg = false
    // Kept as a field so that the Z1 bus event can dismiss the dialog that is open.
    private var mChooseUserDialog: ChooseUserDialog? = null
    // Kept so banner clicks can map a position back to its entry; it stays null until the first
    // banner success.
    private var bannerList: List<BannerEntity>? = null

    override fun createPresenter(): FamilyContracts.JianKangMainPresenter {
        return JianKangMainPresenter()
    }

    // The bus is registered first, so events sent while the views load are not missed.
    override fun initView(view: View) {
        initBus()
        header.setProgressResource(R.color.transparentColor)
        mDeviceAdapter.setList(arrayListOf())
        viewPager.adapter = mDeviceAdapter
        rv_data.layoutManager = LinearLayoutManager(mContext)
        mJianKangMineDataAdapter.bindToRecyclerView(rv_data)
    }

    override fun initData() {
        presenter.getBanner()
    }

    override fun initEvent(view: View) {
        tv_me_jiankang.setOnClickListener {
            val intent = Intent(mContext, JianKangActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
        tv_family_jiankang.setOnClickListener {
            val intent = Intent(mContext, JianKangActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        tv_input.setOnClickListener {
            startActivity(JianKangInputDataActivity::class.java)
        }
        // Pull-to-refresh reloads only the health data; both getJiankangDataResult and
        // getJiankangDataError end the refresh animation.
        view_content.setOnRefreshListener {
            presenter.getJiankangData()
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Arrow states follow the selected page. With 3 devices: page 0 disables left and
            // enables right; page 1 enables both; page 2 satisfies 2 >= 3 - 1, so right is
            // disabled. With 1 device, both arrows stay disabled.
            override fun onPageSelected(position: Int) {
                pagePosition = position
                if (pagePosition == 0) {//第一个
                    to_left.setImageResource(R.mipmap.button_left_no)
                    to_left.isEnabled = false
                    if (mDeviceAdapter.count > 1) {
                        to_right.setImageResource(R.mipmap.button_right_available)
                        to_right.isEnabled = true
                    } else {
                        to_right.setImageResource(R.mipmap.button_right_no)
                        to_right.isEnabled = false
                    }
                } else {
                    to_left.setImageResource(R.mipmap.button_left_available)
                    to_left.isEnabled = true
                    if (pagePosition >= mDeviceAdapter.count - 1) {//最后一个
                        to_right.setImageResource(R.mipmap.button_right_no)
                        to_right.isEnabled = false
                    } else {//中间
                        to_right.setImageResource(R.mipmap.button_right_available)
                        to_right.isEnabled = true
                    }
                }
            }
        })
        to_left.setOnClickListener {
            // Stops at the first page, so the index never goes below 0.
            if (viewPager.currentItem != 0) {
                viewPager.currentItem = viewPager.currentItem - 1
            }
        }
        to_right.setOnClickListener {
            // Both branches move forward by one page; the right arrow is disabled on the last page
            // by onPageSelected.
            if (viewPager.currentItem == mDeviceAdapter.count - 2) {
                viewPager.currentItem = (viewPager.currentItem + 1)
            } else {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }
        bnt_add.setOnClickListener {
            checkPermission()
            MANServiceUtils.send("2_add_device_button_click", 0, "Main", null)
        }
        // Sets the flag before asking for devices, so the device-list result is taken as an ECG
        // request.
        tv_index_ecg.setOnClickListener {
            onClickEcg = true
            presenter.getDeviceList("",true)
        }
        // This assumes the adapter list holds at least currentItem + 1 devices, which is true once
        // getDeviceListResult has filled the pager.
        bnt_to_ecg.setOnClickListener {
            // The pager's current item picks the device.
            toECG(mDeviceAdapter.getList()[viewPager.currentItem])
        }
        tv_retry.setOnClickListener {
            presenter.getBanner()
        }
        // The position indexes bannerList, which is stored in the same order as the images given
        // to the banner; an entry with an empty url does nothing.
        banner.setOnBannerListener { position ->
            val bannerEntity = bannerList?.get(position)
            if (bannerEntity != null) {
                if (!TextUtils.isEmpty(bannerEntity.url)) {
                    WebViewActivity.start(mContext, bannerEntity.title, bannerEntity.url)
                }
            }
        }
    }

    // Builds the intro page URL from the sensor type. Only resp_rate, "18" and "22" get their own
    // titles, and every other type falls back to the generic 说明 title.
    private fun toHintActivity(sensorType: String) {
        val webUrl = WebKey.getWebUrl("intro/$sensorType")
        val title = when (sensorType) {
            "resp_rate" -> {
                "呼吸率"
            }
            "18" -> {
                "血压"
            }
            "22" -> {
                "血氧"
            }
            else -> {
                "说明"
            }
        }
        WebViewActivity.start(mContext, title, webUrl)
    }

    // An offline device only gets a notice dialog. Otherwise the members for that serial number
    // are fetched, and getAllMembersResult opens the user chooser.
    private fun toECG(deviceEntity: DeviceEntity) {
        if (deviceEntity.status.status == "offline") {//离线状态
            SingleBntDialog(mContext, "温馨提示", "该设备已离线，请将设备\n调整为空闲状态以便继续体验~", "知道了") {}.show()
        } else {
            presenter.getAllMembers(true,deviceEntity.serialNumber)
        }
    }

    // On first load, health data is fetched only after the banner succeeds; onResume also fetches
    // it separately.
    override fun getBannerResult(list: List<BannerEntity>) {
        layou_error.visibility = View.GONE
        bannerList = list
        val images: MutableList<String> = ArrayList()

        for (i in list.indices) {
            images.add(list[i].image)
        }
        //设置图片加载器
        banner.setImages(images)
                .setImageLoader(BannerHelper())
                .setDelayTime(5000)
                .start()
        presenter.getJiankangData()
    }

    // A non-null result becomes a one-element list, because the adapter shows the whole room
    // entity as a single item. A null result means no health data, so the device list is fetched
    // to decide between the pager and the no-device layout.
    override fun getJiankangDataResult(data: JiankangMemberRoomEntity?) {
        view_content.finishRefresh()
        layou_error.visibility = View.GONE
        if (data != null) {
            view_content.visibility = View.VISIBLE
            layou_device.visibility = View.GONE
            layou_no_device.visibility = View.GONE
            val dataList = arrayListOf<JiankangMemberRoomEntity>()
            dataList.add(data)
            mJianKangMineDataAdapter.setNewData(dataList)
        } else {
            presenter.getDeviceList("",true)
        }
    }

    override fun getJiankangDataError() {
        view_content.finishRefresh()
    }

    // The error layout stays until a banner or health-data success hides it; tv_retry restarts the
    // chain from getBanner.
    override fun getBannerError() {
        layou_error.visibility = View.VISIBLE
    }

    // There are four cases: devices with ECG pending, devices for the pager, no devices with ECG
    // pending, and no devices at all.
    override fun getDeviceListResult(list: List<DeviceEntity>) {
        if (list.isNotEmpty()) {
            if (onClickEcg) {
                // One device goes straight to ECG; two or more open a chooser that receives the
                // whole list wrapped in a DeviceChooseEntity.
                if (list.size == 1) {//跳转ECG
                    toECG(list[0])
                } else {
                    val entity = DeviceChooseEntity()
                    entity.list = list
                    val intent = Intent(mContext, DeviceChooseListActivity::class.java)
                    intent.putExtra("data", entity)
                    startActivity(intent)
                }
                onClickEcg = false
            } else {
                layou_device.visibility = View.VISIBLE
                view_content.visibility = View.GONE
                layou_no_device.visibility = View.GONE
                // The adapter is set again before the list changes, so the pager rebuilds its
                // pages from the new list.
                viewPager.adapter = mDeviceAdapter
                mDeviceAdapter.setList(list.toMutableList())
                // The arrows are shown only when there is somewhere to page to.
                if (list.size > 1) {
                    to_left.visibility = View.VISIBLE
                    to_right.visibility = View.VISIBLE
                } else {
                    to_left.visibility = View.GONE
                    to_right.visibility = View.GONE
                }
            }
        } else {
            if (onClickEcg) {
                // When the dialog reports 1, the same permission check and add-device flow as
                // bnt_add runs.
                CommonDialog(mContext, true, "温馨提示", "您还没有绑定设备哦~\n快去绑定设备进行体验吧~", "取消", "去绑定") {
                    if (it == 1) {
                        checkPermission()
                        MANServiceUtils.send("2_add_device_button_click", 0, "Main", null)
                    }
                }.show()
                onClickEcg = false
            } else {
                layou_no_device.visibility = View.VISIBLE
                view_content.visibility = View.GONE
                layou_device.visibility = View.GONE
            }
        }
    }

    // Clearing the flag here stops a failed ECG request from sending a later device-list result to
    // ECG.
    override fun getDeviceListError() {
        onClickEcg = false
    }

    // Every member's check flag is reset before the dialog is built, so no one starts out
    // selected. An empty list opens no dialog.
    override fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>,serialNumber:String) {
        if (list.isNotEmpty()) {//有用户
            for (item in list) {
                item.check = false
            }
            mChooseUserDialog = ChooseUserDialog(mContext, serialNumber,list)
            mChooseUserDialog?.show()
        }
    }

    private fun checkPermission() {
        PermissionDialog(mContext, "提示", """
              蓝牙、定位、相机权限使用说明：
              用于实现设备的配网功能
              用于帮您设置头像、实现扫一扫功能等""".trimIndent(), "确定",
                arrayOf(Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {}
        // Camera and fine location are requested together. A grant opens the add-device flow and a
        // denial shows a toast; the rationale callback always asks again.
        PermissionUtils.permission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        startActivity(AddDeviceMainActivity::class.java)
                    }

                    override fun onDenied() {
                        showToast("权限被拒绝，相关功能将无法使用", 1)
                    }
                }).rationale { _, shouldRequest -> shouldRequest.again(true) }
                .request()
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_jiankang
    }

    // Any request that returns RESULT_OK reloads the health data.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {//刷新
            presenter.getJiankangData()
        }
    }

    // Reloading on every resume keeps the list current after returning from any of the screens
    // this fragment opens.
    override fun onResume() {
        super.onResume()
        presenter.getJiankangData()
    }

    // Z1 closes the user chooser and F1 reloads health data. registerInBus ties the subscription
    // to this fragment, so Bus.unregister in onDestroy ends it.
    private fun initBus() {
        Bus.observe<PostEventBus>().subscribe { bus ->
            if (bus.busCode == "Z1") {
                mChooseUserDialog?.dismiss()
            }
            if (bus.busCode == "F1") {
                presenter.getJiankangData()
            }
        }.registerInBus(this)
    }

    // Unregistering here stops bus events from reaching the fragment after its views are gone.
    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }
}
