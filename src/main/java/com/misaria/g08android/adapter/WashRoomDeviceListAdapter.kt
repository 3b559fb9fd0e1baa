/*
 * Renders each wash-room usage record in an item_washroom_device_list row: the start timestamp as
 * text, an icon for the time of day, the duration in red past fifteen minutes, and a user avatar.
 * The avatar comes from actualUser, else decidedUser, else a default image, and is loaded
 * asynchronously through Glide. Because rows are recycled, convert tags the avatar view with the
 * item's index in data. Each Glide result is written only while that tag still matches, so a late
 * load for an earlier item does not overwrite a reused row.
 */
package com.misaria.g08android.adapter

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

import java.text.SimpleDateFormat
import java.util.Locale

class WashRoomDeviceListAdapter: BaseQuickAdapter<WashRoomEntity, BaseViewHolder>(R.layout.item_washroom_device_list) {

    override fun convert(helper: BaseViewHolder?, item: WashRoomEntity?) {
        val tvBeginTime = helper!!.getView<TextView>(R.id.tv_begin_time)
        val tvTimeS = helper.getView<TextView>(R.id.tv_time_s)
        val imageHead = helper.getView<ImageView>(R.id.image_head)
        val imageTime = helper.getView<ImageView>(R.id.image_time)

        // Records the item's current position in data for the Glide callbacks below to compare
        // against; an item not in data gives -1.
        imageHead.setTag(R.id.image_head,data.indexOf(item))

        val beginTime: String = item!!.beginTime
        // Turns the timestamp into display text, e.g. "…T07:30:00+08:00" becomes "… 07:30:00 "
        // with a trailing space; only the +08:00 offset is stripped.
        var rep1 = beginTime.replace("T"," ")
        val rep2 = rep1.replace("+08:00", " ")
        tvBeginTime.text = rep2

        // Takes everything from the first space onward, so the example keeps " 07:30:00 " with its
        // leading space.
        val index = rep2.indexOf(" ")
        val substring = rep2.substring(index)

        // Morning is 06:00 to 09:00 and day is 09:00 to 20:00, both ends inclusive; since the
        // morning check runs first, exactly 09:00 gets the light icon, and any time outside both
        // ranges gets the moon icon.
        val right1 = isTimeRight(substring,"06:00", "09:00")
        val right2 = isTimeRight(substring, "09:00", "20:00")

        if (right1) {
            imageTime.setImageResource(R.mipmap.icon_light)
        }else if (right2){
            imageTime.setImageResource(R.mipmap.icon_sunlight)
        }else{
            imageTime.setImageResource(R.mipmap.icon_moon)
        }

        val duration: String = item.duration
        // duration is a count of whole seconds stored as text; toLong throws on non-numeric text.
        val parseLong = duration.toLong()

        val formatSeconds = TimeUtils.formatSeconds(parseLong)
        tvTimeS.text = formatSeconds
        // 15*60 = 900 seconds, so 901 shows red while exactly 900 stays gray.
        if (parseLong> 15*60){
            tvTimeS.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
        }else{
            tvTimeS.setTextColor(ContextCompat.getColor(mContext,R.color.txt_light_gray))
        }

        //如果有真实用户用真实用户的头像，没有真实用户使用决策用户的头像
        if (item.actualUser != null){
            val actualUser = item.actualUser
            val imagePath = MyAndroidUtils.getImagePath(actualUser.id)
            Glide.with(mContext)
                .asDrawable()
                .load(imagePath)
                .apply(GlideLodeUtils.getGlideRequestOptions(R.mipmap.def_head_r, R.mipmap.def_head_r,true))
                .into(object : SimpleTarget<Drawable>() {
                    // The placeholder is set without the index check, replacing whatever image the
                    // recycled view still showed.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        imageHead.setImageDrawable(placeholder)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // If the view has since been rebound to another position, its tag differs
                        // and the error image is dropped.
                        if (imageHead.getTag(R.id.image_head) == data.indexOf(item)) {
                            imageHead.setImageDrawable(errorDrawable)
                        }
                    }

                    override fun onResourceReady(bitmap: Drawable, transition: Transition<in Drawable>?) {
                        // Same recycling guard, with an explicit Int check on the tag before the
                        // positions are compared.
                        val indexOf = data.indexOf(item)
                        val any = imageHead.getTag(R.id.image_head)
                        if (any is Int){
                            if (indexOf == any){
                                imageHead.setImageDrawable(bitmap)
                            }
                        }
                    }
                })
        }else if (item.decidedUser != null){
            val decidedUser = item.decidedUser
            val imagePath = MyAndroidUtils.getImagePath(decidedUser.id)
            Glide.with(mContext)
                .asDrawable()
                .load(imagePath)
                .apply(GlideLodeUtils.getGlideRequestOptions(R.mipmap.def_head_r, R.mipmap.def_head_r,true))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onLoadStarted(placeholder: Drawable?) {
                        imageHead.setImageDrawable(placeholder)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (imageHead.getTag(R.id.image_head) == data.indexOf(item)) {
                            imageHead.setImageDrawable(errorDrawable)
                        }
                    }

                    override fun onResourceReady(bitmap: Drawable, transition: Transition<in Drawable>?) {
                        val indexOf = data.indexOf(item)
                        val any = imageHead.getTag(R.id.image_head)
                        if (any is Int){
                            if (indexOf == any){
                                imageHead.setImageDrawable(bitmap)
                            }
                        }
                    }
                })
        }else{
            // With neither user present, a fixed default portrait is set at once, with no Glide
            // request.
            imageHead.setImageResource(R.mipmap.img_head_portrait_default)
        }
    }

    /**
     * Parses time and each bound with an HH:mm format and compares them through blankj's
     * getTimeSpan in seconds (unit 1000 ms). Returns true when time is at or after startTime and
     * at or before endTime.
     */
    private fun isTimeRight(time: String, startTime: String, endTime: String): Boolean {
        val format = SimpleDateFormat("HH:mm", Locale.CHINA)
        val timeSpan = com.blankj.utilcode.util.TimeUtils.getTimeSpan(time, startTime, format, 1000)
        val timeSpan2 = com.blankj.utilcode.util.TimeUtils.getTimeSpan(time, endTime, format, 1000)
        // getTimeSpan returns the first time minus the second, so the first span must be
        // non-negative and the second non-positive.
        return (timeSpan >= 0 && timeSpan2 <= 0)
    }

}
