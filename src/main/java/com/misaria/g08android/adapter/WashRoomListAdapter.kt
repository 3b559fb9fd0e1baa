/*
 * Renders each wash-room usage record in an item_washroom_list row with its start time text, its
 * duration (red beyond fifteen minutes) and an avatar. The avatar is picked from actualUser, then
 * decidedUser, then a default image, and Glide loads it as a Bitmap. convert tags the avatar view
 * with the item's index in data. The asynchronous callbacks compare that tag against the item's
 * current index and skip writing into a row that has since been rebound.
 */
package com.misaria.g08android.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.utils.GlideLodeUtils
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.utils.TimeUtils

class WashRoomListAdapter: BaseQuickAdapter<WashRoomEntity, BaseViewHolder>(R.layout.item_washroom_list) {

    override fun convert(helper: BaseViewHolder?, item: WashRoomEntity?) {
        val tvBeginTime = helper!!.getView<TextView>(R.id.tv_begin_time)
        val tvTimeS = helper.getView<TextView>(R.id.tv_time_s)
        val imageHead = helper.getView<ImageView>(R.id.image_head)

        // Stores the item's position in data as the tag that the Glide callbacks check; an item
        // not in data gives -1.
        imageHead.setTag(R.id.image_head,data.indexOf(item))

        val beginTime: String = item!!.beginTime
        // Replaces "T" with a space and the +08:00 offset with a trailing space, e.g.
        // "…T07:30:00+08:00" displays as "… 07:30:00 ".
        val rep1 = beginTime.replace("T"," ")
        val rep2 = rep1.replace("+08:00", " ")
        tvBeginTime.text = rep2

        val duration: String = item.duration
        // duration is whole seconds held as text; non-numeric text makes toLong throw.
        val parseLong = duration.toLong()
        val formatSeconds = TimeUtils.formatSeconds(parseLong)
        tvTimeS.text = formatSeconds
        // 15*60 = 900 seconds, so 901 is shown red and exactly 900 keeps the 666 grey colour.
        if (parseLong> 15*60){
            tvTimeS.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
        }else{
            tvTimeS.setTextColor(ContextCompat.getColor(mContext,R.color.color666))
        }

        //如果有真实用户用真实用户的头像，没有真实用户使用决策用户的头像
        if (item.actualUser != null){
            val actualUser = item.actualUser
            val imagePath = MyAndroidUtils.getImagePath(actualUser.id)
            // asBitmap makes onResourceReady receive a Bitmap, which is set with setImageBitmap
            // rather than as a drawable.
            Glide.with(mContext)
                .asBitmap()
                .load(imagePath)
                .apply(GlideLodeUtils.getGlideRequestOptions(R.mipmap.def_head_r, R.mipmap.def_head_r,true))
                .into(object : SimpleTarget<Bitmap>() {
                    // The bitmap is applied only when the tag is an Int equal to the item's
                    // current index, so a result arriving after the row was recycled is ignored.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val indexOf = data.indexOf(item)
                        val any = imageHead.getTag(R.id.image_head)
                        if (any is Int){
                            if (indexOf == any){
                                imageHead.setImageBitmap(bitmap)
                            }
                        }
                    }

                    // The placeholder is set without the index check, replacing the recycled
                    // view's old image, before the base target's handling runs.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        imageHead.setImageDrawable(placeholder)
                        super.onLoadStarted(placeholder)
                    }

                    // The error drawable is set only while the view's tag still matches the
                    // item's index.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (data.indexOf(item) == imageHead.getTag(R.id.image_head)) {
                            imageHead.setImageDrawable(errorDrawable)
                        }
                        super.onLoadFailed(errorDrawable)
                    }
                })
        }else if (item.decidedUser != null){
            val decidedUser = item.decidedUser
            val imagePath = MyAndroidUtils.getImagePath(decidedUser.id)
            Glide.with(mContext)
                .asBitmap()
                .load(imagePath)
                .apply(GlideLodeUtils.getGlideRequestOptions(R.mipmap.def_head_r, R.mipmap.def_head_r,true))
                .into(object : SimpleTarget<Bitmap>() {
                    // Same recycling guard as for actualUser, applied to the decidedUser avatar.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val indexOf = data.indexOf(item)
                        val any = imageHead.getTag(R.id.image_head)
                        if (any is Int){
                            if (indexOf == any){
                                imageHead.setImageBitmap(bitmap)
                            }
                        }
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        imageHead.setImageDrawable(placeholder)
                        super.onLoadStarted(placeholder)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (data.indexOf(item) == imageHead.getTag(R.id.image_head)) {
                            imageHead.setImageDrawable(errorDrawable)
                        }
                        super.onLoadFailed(errorDrawable)
                    }
                })
        }else{
            // With neither user present, a fixed default portrait is set immediately, with no
            // Glide request.
            imageHead.setImageResource(R.mipmap.img_head_portrait_default)
        }
    }

}
