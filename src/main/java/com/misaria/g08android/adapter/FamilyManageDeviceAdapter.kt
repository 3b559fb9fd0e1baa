/*
 * Binds each family device to a row of item_family_device, showing its name and its thumbnail,
 * with img_equipment as both placeholder and error image.
 */
package com.misaria.g08android.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.xx.baseuilibrary.util.loadImage

class FamilyManageDeviceAdapter : BaseQuickAdapter<FamilyDetailsEntity.Devices, BaseViewHolder>(R.layout.item_family_device) {
    override fun convert(helper: BaseViewHolder?, item: FamilyDetailsEntity.Devices?) {
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var imgAvatar = helper.getView<ImageView>(R.id.image_avatar)
        // item is dereferenced with !!, so a null device entry throws here instead of producing a
        // blank row.
        imgAvatar.loadImage(item!!.thumbnailUrl, R.mipmap.img_equipment, R.mipmap.img_equipment, false, 0)
        tvName.text = item.name
    }
}
