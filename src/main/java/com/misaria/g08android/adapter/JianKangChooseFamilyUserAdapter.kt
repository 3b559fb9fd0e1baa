/*
 * Binds a family-member row: the name, an avatar, and a round marker whose background and name
 * colour depend on the isCheck flag given at construction. The avatar comes from avatarUrl, or
 * from a path built from the member id when that URL is empty.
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
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.utils.MyAndroidUtils
import com.xx.baseuilibrary.util.loadImage

class JianKangChooseFamilyUserAdapter(private var isCheck: Boolean) : BaseQuickAdapter<FamilyAddMemberEntity.Members, BaseViewHolder>(R.layout.item_device_choose_family_user) {
    override fun convert(helper: BaseViewHolder, item: FamilyAddMemberEntity.Members) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val imageHead = helper.getView<ImageView>(R.id.image_head)
        val viewMe = helper.getView<View>(R.id.view_me)
        val name = item.name
        tvName.text = name
        if (isCheck) {
            // indexOf compares with equals, so the first list entry, and any entry equal to it,
            // gets shape_round_main in both modes; only the other rows and the text colour differ
            // by isCheck.
            if (data.indexOf(item) == 0) {
                viewMe.setBackgroundResource(R.drawable.shape_round_main)
            } else {
                viewMe.setBackgroundResource(R.drawable.shape_round_white)
            }
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.user_name_text))
        } else {
            if (data.indexOf(item) == 0) {
                viewMe.setBackgroundResource(R.drawable.shape_round_main)
            } else {
                viewMe.setBackgroundResource(R.drawable.shape_round_user)
            }
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color333))
        }
        val avatarUrl = item.avatarUrl
        // Both loadImage calls pass def_head_r for their two drawable arguments, so only the image
        // source differs.
        if (TextUtils.isEmpty(avatarUrl)) {
            val imagePath = MyAndroidUtils.getImagePath(item.id)
            imageHead.loadImage(imagePath, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        } else {
            imageHead.loadImage(avatarUrl, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        }
    }
}
