/*
 * Shows which family group a device belongs to, lets a user move the device to another family
 * group, or lets them pick a family group to add a user to. The intent's "type" and "isAdmin"
 * extras pick one of three screens in initData. Each screen asks the presenter for either the
 * family list or the device's own family. The presenter answers through getListResult or
 * getDeviceInFamilyResult. A device-mode tap goes through move, a confirmation dialog and
 * moveDevice, and moveDeviceResult then makes the tapped choice current and reloads the list. Id,
 * tempFamilyName and mPosition hold the pending choice, while familyId and oldFamilyName describe
 * where the device is now.
 */
package com.misaria.g08android.ui.device

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceChooseFamilyAdapter
import com.misaria.g08android.adapter.DeviceInFamilyDeviceAdapter
import com.misaria.g08android.adapter.DeviceInFamilyUserAdapter
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.DeviceInFamilyPresenter
import com.misaria.g08android.ui.mine.family.AddUserTypeActivity
import com.en.libcommon.dialog.CommonDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_device_in_family.*

class DeviceInFamilyActivity : BaseMvpActivity<FamilyContracts.DeviceInFamilyModel, FamilyContracts.DeviceInFamilyView, FamilyContracts.DeviceInFamilyPresenter>(), FamilyContracts.DeviceInFamilyView {

  override fun createPresenter(): FamilyContracts.DeviceInFamilyPresenter = DeviceInFamilyPresenter()

  override fun getActivityLayoutId() = R.layout.activity_device_in_family

  override fun initView() {
    super.initView()
    BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
    // Status bar icons are dark only outside dark mode, so they stay readable on the transparent
    // bar.
    if (MyUtils.getDarkModeStatus(getMContext())) {
      BarUtils.setStatusBarLightMode(this, false)
    } else {
      BarUtils.setStatusBarLightMode(this, true)
    }
    // Keeps the placeholder's width but gives it the status bar's height, so content below starts
    // under the bar.
    view_status_bar.setWidthHeight(view_status_bar.width,
        BarUtils.getStatusBarHeight())
  }

  companion object{
    const val DEVICE_TYPE = 0
    const val FAMILY_TYPE = 1
  }

  private var mType = 0

  private var serial_number:String? = null
  private var deviceName:String? = null

  override fun initData() {
    // A missing "type" extra reads as 0, which is DEVICE_TYPE.
    mType = intent.getIntExtra("type", 0)
    if (mType == DEVICE_TYPE) {
      isAdmin = intent.getBooleanExtra("isAdmin", false)
      serial_number = intent.getStringExtra("serial_number")
      deviceName = intent.getStringExtra("deviceName")
      // The admin flag gets the selectable family list. Otherwise only the device's current family
      // is shown.
      if (isAdmin) {
        tv_tab_title.text = "设备位置管理"
        layou_manage.visibility = View.VISIBLE
        layou_user.visibility = View.GONE
        getPresenter().getFamilyList()
      } else {
        tv_tab_title.text = "所属家庭组"
        layou_user.visibility = View.VISIBLE
        layou_manage.visibility = View.GONE
        getPresenter().getDeviceInFamily(serial_number!!)
      }
    } else {
      tv_tab_title.text = "选择家庭组"
      layou_manage.visibility = View.VISIBLE
      layou_user.visibility = View.GONE
      getPresenter().getFamilyList()
    }
  }

  override fun initEvent() {
    iv_back.setOnClickListener {
      finish()
    }
  }



  private var isAdmin = false

  private var familyId:String? = null

  // The family tapped in the list; it becomes familyId only after a move succeeds.
  private var Id:String? = null

  private var oldFamilyName:String? = null

  override fun getListResult(list: List<DeviceChooseFamilyEntity>) {
    tv_title.text = "我创建的家庭组（"+list.size+"）"
    rv_data.layoutManager = LinearLayoutManager(getMContext())

    if (mType ==  DEVICE_TYPE) {
      // Records the family holding the device so getMyData can tick it and move can name it as the
      // source.
      familyId = getSeleteFamileID(serial_number!!, list)
    }
    mAdapter = DeviceChooseFamilyAdapter(serial_number) { position, id,name ->
      mPosition = position
      Id = id
      tempFamilyName = name
      if (mType == DEVICE_TYPE) {
        move(deviceName!!, oldFamilyName!!,name)
      } else {
        // In family mode a tap ticks the item at once and opens AddUserTypeActivity for that
        // family instead of moving anything.
        mAdapter?.checkItem(position)

        val intent = Intent(getMContext(), AddUserTypeActivity::class.java)
        intent.putExtra("familyId", Id)
        intent.putExtra("familyName", name)
        intent.putExtra("intentType", AddUserTypeActivity.JIANKANG_ADD)
        startActivity(intent)
      }
    }
    mAdapter?.bindToRecyclerView(rv_data)

    mAdapter?.setNewData(getMyData(list))
  }


  private var mAdapter:DeviceChooseFamilyAdapter? = null


  // Finds the family that currently holds the device and remembers its name
  private fun getSeleteFamileID(serial_number:String,datas:List<DeviceChooseFamilyEntity>):String? {
    // If the serial number appears under several families, the last match sets both the id and
    // oldFamilyName.
    var Id:String? = null
    datas.forEach {item ->
      item.devices.forEach {device ->
        if (serial_number == device.serialNumber) {
          Id = item.id
          oldFamilyName = item.name
        }
      }
    }
    return Id
  }


  override fun getDeviceInFamilyResult(entity: DeviceInFamilyEntity) {
    var name = entity.name
    tv_family_name.text = name
    // Names of up to 4 characters take the full width of layou_h and are centred; longer names
    // keep their default layout.
    if (name.length<=4) {
      tv_family_name.width = layou_h.width

      tv_family_name.gravity = Gravity.CENTER
    }

    image_head.loadImage(getImageUrl(entity.members), R.mipmap.def_head_r,R.mipmap.def_head_r, true)

    val userAdapter = DeviceInFamilyUserAdapter()
    rv_user.layoutManager = GridLayoutManager(getMContext(),4)
    userAdapter.bindToRecyclerView(rv_user)
    userAdapter.setNewData(entity.members)

    val deviceAdapter = DeviceInFamilyDeviceAdapter(serial_number)
    rv_device.layoutManager = GridLayoutManager(getMContext(),2)
    deviceAdapter.bindToRecyclerView(rv_device)
    deviceAdapter.setNewData(entity.devices)


  }

  // Returns the avatar of the first member whose role is "ADMIN", or null when there is none.
  private fun getImageUrl(list:List<DeviceInFamilyEntity.Members>):String? {
    var imageUrl:String? = null
    list.forEach {
      if (it.role == "ADMIN") {
        imageUrl = it.avatarUrl
        return imageUrl
      }
    }
    return null
  }

  private var mPosition = 0

  private var tempFamilyName:String? = null
  override fun moveDeviceResult() {
    // Runs only after the presenter reports success. It ticks the tapped row, promotes the pending
    // choice to current, returns RESULT_OK to the caller, and reloads the list so counts and ticks
    // refresh.
    mAdapter?.checkItem(mPosition)
    oldFamilyName = tempFamilyName
    familyId = Id
    setResult(Activity.RESULT_OK)
    showToast("设备移动成功", 0)
    getPresenter().getFamilyList()
  }

  private fun getMyData(entity:List<DeviceChooseFamilyEntity>): List<DeviceChooseFamilyEntity> {
    var myData:ArrayList<DeviceChooseFamilyEntity> = arrayListOf()
    entity.forEach {
      // Ticks exactly the entries whose id equals familyId and clears every other entry.
      it.isCheck = it.id == familyId
      myData.add(it)
    }
    return myData
  }

  private fun move(deviceName:String,oldFamilyName:String,newFamilyName:String){
    val item = mAdapter?.getItem(mPosition) as DeviceChooseFamilyEntity
    // Tapping the family that already holds the device does nothing.
    if (item.isCheck) {
      return
    }

    // A target family with 3 or more devices is refused before the dialog opens.
    if (item.devices.size > 2) {
      showToast("移动失败\n目标家庭组设备过多",1)
      return
    }
    CommonDialog(getMContext(),true,"设备位置移动确认","确认将${deviceName}从$oldFamilyName\n移动至$newFamilyName?","取消","确认"){
      // Only a callback value of 1 sends the move, with familyId as the source and Id as the
      // target.
      if (it == 1) {
        getPresenter().moveDevice(serial_number!!, familyId!!, Id!!)

      }

    }.show()
  }



}
