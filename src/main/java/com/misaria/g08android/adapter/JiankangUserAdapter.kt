/*
 * Binds family-member avatars as fixed-width items and tracks which member is selected through
 * each item's isCheck flag. convert shows the remark or the name and switches between the big and
 * small avatar frames according to isCheck. checkItem rewrites isCheck across the data and
 * redraws.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.xx.baseuilibrary.util.loadImage

class JiankangUserAdapter : BaseQuickAdapter<FamilyAddMemberEntity.Members, BaseViewHolder>(R.layout.item_jiankang_user) {
    override fun convert(helper: BaseViewHolder?, item: FamilyAddMemberEntity.Members?) {
        var layoutParams = helper?.itemView?.layoutParams
        // Each item takes a quarter of the screen width, set on the holder's existing layout
        // params.
        layoutParams?.width = ScreenUtils.getScreenWidth() / 4
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var layouBig = helper!!.getView<FrameLayout>(R.id.layou_big)
        var layouSmall = helper!!.getView<FrameLayout>(R.id.layou_small)
        var imageHeadBig = helper!!.getView<ImageView>(R.id.image_head_big)
        var imageHeadSmall = helper!!.getView<ImageView>(R.id.image_head_small)
        var viewSmallShadow = helper!!.getView<View>(R.id.view_small_shadow)
        val remark = item!!.remark

        // A non-empty remark takes priority over the member's name.
        if (TextUtils.isEmpty(remark)){
            tvName.text = item.name
        }else{
            tvName.text =remark
        }
        // Both frames load the same avatar, so a change of selection only toggles visibility.
        imageHeadBig.loadImage(item.avatarUrl,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        imageHeadSmall.loadImage(item.avatarUrl,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        if (item!!.isCheck){
            layouSmall.visibility = View.INVISIBLE
            layouBig.visibility = View.VISIBLE

            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.main_color))
        }else{
            layouSmall.visibility = View.VISIBLE
            layouBig.visibility = View.INVISIBLE
            tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color333))

            viewSmallShadow.visibility = View.VISIBLE
        }
    }
    /**
     * pos must be a valid index into data. All items are cleared first, so repeated calls move the
     * single selection rather than adding one, and notifyDataSetChanged then rebinds every row.
     */
    fun checkItem(pos:Int){
        for (dat in data){
            dat.isCheck=false
        }
        var item= data.get(pos)
        item.isCheck=true
        notifyDataSetChanged()
    }
}
