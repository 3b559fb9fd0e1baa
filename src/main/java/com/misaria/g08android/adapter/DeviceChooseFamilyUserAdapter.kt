/*
 * Renders family members with their name, an avatar and a small marker whose background shows
 * whether the role is ADMIN. Colours follow the parent card's selected state, which is fixed at
 * construction.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.utils.MyAndroidUtils
import com.xx.baseuilibrary.util.loadImage

/**
 * @Describe：成员列表
 */
class DeviceChooseFamilyUserAdapter(private var isCheck:Boolean) : BaseQuickAdapter<DeviceChooseFamilyEntity.Members, BaseViewHolder>(
    R.layout.item_device_choose_family_user) {
    override fun convert(helper: BaseViewHolder?, item: DeviceChooseFamilyEntity.Members?) {

        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val ivHead = helper.getView<ImageView>(R.id.image_head)
        val viewMe = helper.getView<View>(R.id.view_me)

        val name = item!!.name
        tvName.text = name

        val role = item.role

        if (isCheck){
            // Role is compared with the exact string ADMIN; any other value, including null, gets
            // the plain marker. The admin marker is the same in both states, and only the
            // non-admin marker and the text colour change with selection.
            if (role == "ADMIN"){
                viewMe.setBackgroundResource(R.drawable.shape_round_main)
            }else{
                viewMe.setBackgroundResource(R.drawable.shape_round_white)
            }
            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.user_name_text))
        }else{//未选中
            if (role == "ADMIN"){
                viewMe.setBackgroundResource(R.drawable.shape_round_main)
            }else{
                viewMe.setBackgroundResource(R.drawable.shape_round_user)
            }

            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
        }

        val avatarUrl = item.avatarUrl
        // A null or empty avatarUrl falls back to a path built from the member id by
        // MyAndroidUtils.getImagePath. Both branches use def_head_r for the two fallback images.
        if (TextUtils.isEmpty(avatarUrl)) {
            val imagePath = MyAndroidUtils.getImagePath(item.id)
            ivHead.loadImage(imagePath,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        }else{
            ivHead.loadImage(avatarUrl,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        }
    }
}
