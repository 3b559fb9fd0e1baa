/*
 * Renders a family's devices as name chips whose look depends on whether the parent family card is
 * selected. Both serial and isCheck are fixed at construction, so a change of selection needs a
 * new adapter instance, which DeviceChooseFamilyAdapter builds on every bind.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceChooseFamilyEntity

/**
 * @Describe：设备列表
 */
class DeviceChooseFamilyDeviceAdapter(private var serial:String?,private var isCheck:Boolean) : BaseQuickAdapter<DeviceChooseFamilyEntity.Devices, BaseViewHolder>(
    R.layout.item_device_choose_family_device) {
    override fun convert(helper: BaseViewHolder?, item: DeviceChooseFamilyEntity.Devices?) {

        val tvName = helper!!.getView<TextView>(R.id.tv_name)

        tvName.text = item!!.name

        if (isCheck){
            tvName.setBackgroundResource(R.drawable.device_choose_family_bg_m)
            // Only inside a selected family is the device whose serialNumber equals serial given
            // the main colour. If both values are null they also count as equal.
            if (serial == item.serialNumber){//当前设备
                tvName.setTextColor(ContextCompat.getColor(mContext,R.color.main_color))
            }else{
                tvName.setTextColor(ContextCompat.getColor(mContext,R.color.user_name_text))
            }
        }else{//未选中
            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
            tvName.setBackgroundResource(R.drawable.device_in_family_item_bg_b)
        }
    }
}
