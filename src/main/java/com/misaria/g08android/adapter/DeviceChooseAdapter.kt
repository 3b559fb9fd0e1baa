/*
 * Binds device entities to rows of a selection list. Each row shows the name, serial number,
 * thumbnail, role-colored family name, status badge and last-row divider, as in the device list,
 * but has no action buttons or callback. Each bind sets the visibility of every view it touches,
 * so a recycled row does not keep a badge or divider state from a previous item.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceEntity
import com.xx.baseuilibrary.util.loadImage

class DeviceChooseAdapter : BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_device_choose_list) {

    override fun convert(helper: BaseViewHolder?, item: DeviceEntity?) {
        val tvType = helper!!.getView<TextView>(R.id.tv_type)
        val tvHome = helper.getView<TextView>(R.id.tv_home)
        val tvStatus = helper.getView<TextView>(R.id.tv_status)
        val imageDevice = helper.getView<ImageView>(R.id.image_device)
        val viewLin = helper.getView<View>(R.id.view_ling)
        val tvNub = helper.getView<TextView>(R.id.tv_nub)
        // Both helper and item are asserted non-null and throw if null.
        tvType.text = item!!.name
        tvNub.text = item.serialNumber
        imageDevice.loadImage(item.thumbnailUrl, R.mipmap.img_equipment, R.mipmap.img_equipment, false, 0)
        tvHome.text = item.family?.name
        // The ADMIN role gets the main color; any other role, including null, gets the other
        // color.
        when (item.role) {
            "ADMIN" -> tvHome.setTextColor(ContextCompat.getColor(mContext, R.color.main_color))

            else -> tvHome.setTextColor(ContextCompat.getColor(mContext, R.color.color333))
        }
        when (item.status?.signalStrength) {

        }
        // Offline, online and seated each set visibility, text, background, dot and text color
        // together. Any other value only hides the badge and leaves its earlier styling on the
        // invisible view.
        when (item.status?.status) {
            "offline" -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = "离线"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_gray)
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_round_device_status_gray, 0, 0, 0)
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
            }
            "online" -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = "空闲"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_main)
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_round_device_status_main, 0, 0, 0)
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main_color))
            }
            "seated" -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = "使用中"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_blue)
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_round_device_status_blue, 0, 0, 0)
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorblue))
            }

            else -> tvStatus.visibility = View.INVISIBLE
        }

        // In a one-item list, index 0 equals size minus one, so the only row shows no divider.
        when (mData.indexOf(item)) {
            mData.size - 1 -> viewLin.visibility = View.GONE

            else -> viewLin.visibility = View.VISIBLE
        }


    }
}
