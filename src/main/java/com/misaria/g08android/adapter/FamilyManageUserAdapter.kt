/*
 * Renders family members as rows with an avatar, a display name, an admin badge and a follow
 * button, and the current user gets the image_me mark instead of the button. Button taps go to
 * action with the requested follow state, the member id and the row index. The adapter never
 * changes isFollow itself, so a row only changes after the owner updates data and rebinds.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.utils.MyAndroidUtils
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.util.loadImage

class FamilyManageUserAdapter(var action: (Boolean, String, Int) -> Unit) : BaseQuickAdapter<FamilyDetailsEntity.Members, BaseViewHolder>(R.layout.item_family_user_details) {
    override fun convert(helper: BaseViewHolder?, item: FamilyDetailsEntity.Members?) {
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var textState = helper.getView<TextView>(R.id.tv_state)
        var imgAvatar = helper.getView<ImageView>(R.id.image_avatar)
        var imgMe = helper.getView<ImageView>(R.id.image_me)
        var tvFocus = helper.getView<Button>(R.id.tv_focus)
        val imgHead = item?.avatarUrl
        // With no avatarUrl, the image path is derived from the member id by
        // MyAndroidUtils.getImagePath, and both branches use def_head_r as placeholder and error
        // image.
        if (TextUtils.isEmpty(imgHead)) {
            val imgPath = MyAndroidUtils.getImagePath(item?.id)
            imgAvatar.loadImage(imgPath, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        } else {
            imgAvatar.loadImage(imgHead, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        }
        val remark = item?.remark
        // A non-empty remark takes precedence over the member's name.
        if (TextUtils.isEmpty(remark)) {
            tvName.text = item?.name
        } else {
            tvName.text = remark
        }

        // Only the exact role string "ADMIN" shows the badge; otherwise it is set to GONE so a
        // recycled row keeps no earlier badge.
        if (item?.role == "ADMIN") {
            textState.text = "管理员"
            textState.visibility = View.VISIBLE
        } else {
            textState.visibility = View.GONE
        }

        //是否关注 是否是自己
        if (item?.id == SpConstant.userID) {
            imgMe.visibility = View.VISIBLE
            tvFocus.visibility = View.GONE
        } else {
            imgMe.visibility = View.GONE
            tvFocus.visibility = View.VISIBLE
            val followed = item?.isFollow
            if (followed!!) {
                tvFocus.text = "已关注"
                tvFocus.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                tvFocus.setBackgroundResource(R.drawable.app_btn_bg)
            } else {
                tvFocus.text = "+关注"
                tvFocus.setTextColor(ContextCompat.getColor(mContext, R.color.bnt_focus))
                tvFocus.setBackgroundResource(R.drawable.shape_bnt_focus)
            }
        }


        tvFocus.setOnClickListener {
            if (item!!.isFollow!!) {
                // Sends the opposite of the current state, so a followed member yields false and
                // any other yields true; the index is looked up with data.indexOf at click time.
                action.invoke(false, item.id, data.indexOf(item))
            } else {
                action.invoke(true, item.id, data.indexOf(item))
            }
        }

    }

}
