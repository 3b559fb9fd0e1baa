/*
 * Shows family members with an avatar and a shortened name, and marks ADMIN members with the
 * image_me badge. Unlike the chooser's member list, there is no fallback path when avatarUrl is
 * empty.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.xx.baseuilibrary.util.loadImage

/**
 * @Describe：成员列表
 */
class DeviceInFamilyUserAdapter : BaseQuickAdapter<DeviceInFamilyEntity.Members, BaseViewHolder>(
    R.layout.item_device_in_family_user) {
    override fun convert(helper: BaseViewHolder?, item: DeviceInFamilyEntity.Members?) {

        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val ivHead = helper.getView<ImageView>(R.id.image_head)
        val ivMe = helper.getView<ImageView>(R.id.image_me)

        var name = item!!.name
        // A name longer than five characters is cut to its first five characters followed by
        // "...". A seven-character name therefore shows five characters and three dots, while a
        // five-character name is left unchanged.
        if (name.length > 5){
            name = name.substring(0,5)+"..."
        }
        tvName.text = name


        ivHead.loadImage(item.avatarUrl,R.mipmap.def_head_r,R.mipmap.def_head_r,true)

        // Both branches set the same colour, so only the badge differs. INVISIBLE keeps the cell
        // size the same for every member.
        if (item.role == "ADMIN") {
            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
            ivMe.visibility = View.VISIBLE
        } else {
            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
            ivMe.visibility = View.INVISIBLE
        }
    }
}
