/*
 * Binds one addable member per row with an avatar, a name and a connect control, and tapping the
 * control passes the member id to action. The divider colour under each row depends on whether the
 * row is the last in data.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.xx.baseuilibrary.util.loadImage

class FamilyUserAddItemAdapter(var action: (String) -> Unit) : BaseQuickAdapter<FamilyAddMemberEntity.Members, BaseViewHolder>(R.layout.item_family_user_add_list) {
    override fun convert(helper: BaseViewHolder?, item: FamilyAddMemberEntity.Members?) {
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var imgAvatar = helper.getView<ImageView>(R.id.image_avatar)
        var tvConnect = helper.getView<TextView>(R.id.tv_connet)
        var bottomLine = helper.getView<View>(R.id.line)

        // The last row gets a blank divider
        if (data.indexOf(item) == (data.size - 1)) {
            bottomLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_white))
        } else {
            bottomLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLine))
        }
        imgAvatar.loadImage(item!!.avatarUrl, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        tvName.text = item.name
        tvConnect.setOnClickListener {
            action.invoke(item.id)
        }
    }

}
