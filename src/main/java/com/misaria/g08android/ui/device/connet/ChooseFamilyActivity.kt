/*
 * Lets the user pick the family group for the device being added, then passes the setup data on to
 * WiFiSetConnetActivity. initData reads the product, serial number, bind type and type from the
 * intent and asks the presenter for the family list, and getListResult then fills the adapter.
 * Tapping a row sets familyId and runs check, which turns away groups that already hold three or
 * more devices and otherwise opens the next screen. addFamilyDialog creates a group, and
 * addFamilyResult then reloads the list. Leaving asks for confirmation and returns to
 * AddDeviceMainActivity.
 */
package com.misaria.g08android.ui.device.connet

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceChooseFamilyAdapter
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.ChooseFamilyPresenter
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.widget.EditTextDialog
import com.en.libcommon.dialog.DeleteDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

class ChooseFamilyActivity : BaseMvpActivity<FamilyContracts.ChooseFamilyModel, FamilyContracts.ChooseFamilyView, FamilyContracts.ChooseFamilyPresenter>(), FamilyContracts.ChooseFamilyView {

    private var mData: ProductAddInfo? = null
    private var type = 0
    private var bind_type: String? = null
    private var serial_number: String? = null
    /**
     * Created on first access with no data; its click callback stores the row id in familyId
     * before check reads it.
     */
    private val mAdapter: DeviceChooseFamilyAdapter by lazy {
        DeviceChooseFamilyAdapter(null) { position, id, _ ->
            familyId = id
            check(position)
        }
    }
    internal var familyId: String? = null
    override fun createPresenter(): FamilyContracts.ChooseFamilyPresenter {
        return ChooseFamilyPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_choose_family
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "选择设备分配的家庭组"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Turns status bar light mode off when dark mode is on, and on otherwise.
        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this,false)
        }else{
            BarUtils.setStatusBarLightMode(this,true)
        }
        // Gives the placeholder view the status bar's height and keeps its width, so the content
        // starts below the transparent status bar.
        setWidthHeight(findViewById(R.id.view_status_bar), findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext)
        mAdapter.bindToRecyclerView(findViewById(R.id.rv_data))
    }

    override fun initData() {
        serial_number = intent.getStringExtra("serial_number")
        // The cast needs the caller to pass ProductAddInfo; a missing extra makes this line throw.
        mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
        bind_type = intent.getStringExtra("bind_type")
        type = intent.getIntExtra("type", 0)
        findViewById<ImageView>(R.id.image_device).loadImage(mData?.thumbnailUrl,
                R.mipmap.img_details, R.mipmap.img_details, false, 0)
        findViewById<TextView>(R.id.tv_name).text = mData?.name
        // The result comes back through getListResult.
        getPresenter().getFamilyList()
        MANServiceUtils.send("4_select_device_family_view",0,"ChooseFamily",null)
    }


    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBack() }
        findViewById<LinearLayout>(R.id.layou_add_family).setOnClickListener { addFamilyDialog.show() }
    }


    internal fun check(position: Int) {
        val data = mAdapter.getItem(position) as DeviceChooseFamilyEntity
        // size > 2 means three or more devices: a group with 3 is refused with a toast and left
        // unchecked, while one with 2 goes on.
        if (data.devices.size>2){
            showToast("该家庭组已有3台设备，请选择其他家庭组",1)
            return
        }
        // Marks the row, then sends the same intent extras on, plus familyId and a fixed
        // source_type of bind_source.
        mAdapter.checkItem(position)

        val intent = Intent(mContext, WiFiSetConnetActivity::class.java)
        intent.putExtra("ProductAddInfo", mData)
        intent.putExtra("serial_number", serial_number)
        intent.putExtra("source_type", "bind_source")
        intent.putExtra("type", type)
        intent.putExtra("familyId", familyId)
        intent.putExtra("bind_type", bind_type)
        startActivity(intent)
    }

    //新建弹窗
    private val addFamilyDialog by lazy {
        // Built once; the text entered in the dialog goes to presenter.addFamily.
        EditTextDialog(mContext, null
                , "请输入家庭组名称"
                , 10
                , null
                , "新建") {
            presenter.addFamily(it)
        }
    }

    override fun getListResult(list: List<DeviceChooseFamilyEntity>) {
        mAdapter.setNewData(list)
        // With 4 groups the add row stays visible; with 5 or more it is hidden.
        if (mAdapter.itemCount < 5) {
            findViewById<LinearLayout>(R.id.layou_add_family).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layou_add_family).visibility = View.GONE
        }
    }

    override fun addFamilyResult() {
        showToast("创建成功", 0)
        // Reloads so the new group appears and the add row's visibility is worked out again.
        getPresenter().getFamilyList()
    }

    /**
     * The hardware back key and the back icon share the same confirmation.
     */
    override fun onBackPressed() {
        onBack()
    }

    private fun onBack() {
        DeleteDialog(mContext, "温馨提示！", "离开本页面会中断设备连接，确认离开？") {
            // On confirm, every activity above AddDeviceMainActivity is closed, and
            // AddDeviceMainActivity itself is kept because of the false argument.
            ActivityUtils.finishToActivity(AddDeviceMainActivity::class.java, false)
        }.show()
    }
}
