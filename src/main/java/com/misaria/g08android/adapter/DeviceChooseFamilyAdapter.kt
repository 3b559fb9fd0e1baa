/*
 * Binds each family group entry to a card showing its name, its member and device counts, and two
 * nested grids built from that entry's own members and devices. Selection lives in each entity's
 * isCheck flag. checkItem clears every flag, sets one and rebinds the whole list, so convert
 * restyles each card and rebuilds its inner adapters with the new flag. A tap only reports
 * position, id and name through action; the selection changes only when checkItem is called.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.widget.NoTouchRecyclerView

/**
 * @Describe：选择家庭组列表
 */
class DeviceChooseFamilyAdapter(private var serial: String?,var action: (pos:Int,id:String,name:String) -> Unit) : BaseQuickAdapter<DeviceChooseFamilyEntity, BaseViewHolder>(
    R.layout.item_device_choose_family) {
    override fun convert(helper: BaseViewHolder?, item: DeviceChooseFamilyEntity?) {

        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val ivHead = helper.getView<ImageView>(R.id.image_home)
        val tvUserNub = helper.getView<TextView>(R.id.tv_user_nub)
        val tvDeviceNub = helper.getView<TextView>(R.id.tv_device_nub)
        val rvUserList = helper.getView<NoTouchRecyclerView>(R.id.rv_user_list)
        val rvDeviceList = helper.getView<NoTouchRecyclerView>(R.id.rv_device_list)
        val layoutMain = helper.getView<LinearLayout>(R.id.layou_main)
        val layoutBg = helper.getView<LinearLayout>(R.id.layout_bg)

        tvName.text = item!!.name
        // The counts come straight from the list sizes, so an empty members list shows 0.
        tvUserNub.text ="家庭组成员（${item.members.size}）"//家庭组成员（4）
        tvDeviceNub.text ="家庭组设备（${item.devices.size}）"//家庭组设备（2）

        if (item.isCheck){
            ivHead.setImageResource(R.mipmap.icon_select)
            tvUserNub.setTextColor(ContextCompat.getColor(mContext,R.color.user_name_text))
            tvDeviceNub.setTextColor(ContextCompat.getColor(mContext,R.color.user_name_text))
            layoutBg.setBackgroundResource(R.drawable.device_choose_family_bg_check)
        }else{
            ivHead.setImageResource(R.mipmap.icon_select_no)
            tvUserNub.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
            tvDeviceNub.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
            layoutBg.setBackgroundResource(R.drawable.shape_white_bg_8)
        }

        //用户列表
        val userAdapter = DeviceChooseFamilyUserAdapter(item.isCheck)
        // A new inner adapter and GridLayoutManager are built on every bind, so a recycled card
        // never keeps the previous entry's grids or selection flag. Members are laid out four per
        // row.
        rvUserList.layoutManager = GridLayoutManager(mContext,4)
        userAdapter.bindToRecyclerView(rvUserList)
        userAdapter.addData(item.members)

        //设备列表
        val deviceAdapter = DeviceChooseFamilyDeviceAdapter(serial,item.isCheck)
        rvDeviceList.layoutManager = GridLayoutManager(mContext,2)
        deviceAdapter.bindToRecyclerView(rvDeviceList)
        deviceAdapter.addData(item.devices)

        layoutMain.setOnClickListener {
            // The position is looked up with indexOf at click time rather than captured at bind
            // time. If the item is no longer in data, the callback receives -1.
            action.invoke(data.indexOf(item),item.id,item.name)
        }
    }

    /**
     * pos must be a valid index into data, or data[pos] throws. Every entry is cleared first, so
     * at most one entry stays checked afterwards.
     */
    fun checkItem(pos: Int) {
        for (item in data){
            item.isCheck = false
        }
        val deviceChooseEntity = data[pos]
        deviceChooseEntity.isCheck = true
        // A full refresh is needed because both the previously checked card and the new one change
        // their styling and inner grids.
        notifyDataSetChanged()
    }
}
