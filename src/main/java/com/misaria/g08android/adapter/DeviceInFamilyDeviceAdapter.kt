/*
 * Shows a family's devices with a thumbnail and a name, and marks the device whose serial number
 * equals the one given at construction.
 */
package com.misaria.g08android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.xx.baseuilibrary.util.loadImage

/**
 * @Describe：设备列表
 */
class DeviceInFamilyDeviceAdapter(private var serialNumber:String?) : BaseQuickAdapter<DeviceInFamilyEntity.Devices, BaseViewHolder>(
    R.layout.item_device_in_family_device) {
    override fun convert(helper: BaseViewHolder?, item: DeviceInFamilyEntity.Devices?) {
        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val ivHead = helper.getView<ImageView>(R.id.image_device)
        val ivMe = helper.getView<ImageView>(R.id.image_me)

        val name = item!!.name
        tvName.text = name

        ivHead.loadImage(item.thumbnailUrl,R.mipmap.img_equipment,R.mipmap.img_equipment,false,0)

        // Only the matching device shows image_me. Every other device uses INVISIBLE rather than
        // GONE, so each cell keeps the same size. The visibility is set in both branches because
        // views are recycled.
        if (item.serialNumber == serialNumber) {
            ivMe.visibility = View.VISIBLE
        } else {
            ivMe.visibility = View.INVISIBLE
        }
    }
}
