/*
 * Binds each device entity to a list row: name, serial number, thumbnail, family name colored by
 * the user's role, a status badge styled by status value, and a divider hidden on the last row.
 * Four buttons report clicks through the action callback, passing one of the companion type codes
 * and the row's entity. The temperature button is shown only for one product id. The caller's
 * lambda decides what each click opens.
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

class DeviceAdapter(var action: (type: Int, deviceEntity: DeviceEntity) -> Unit) : BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_device_list) {

    /**
     * Codes passed as the first argument of action, one for each row button.
     */
    companion object {
        const val TEMPERATURE_TYPE = 0
        const val DATA_LIST_TYPE = 1
        const val ECG_TYPE = 2
        const val SET_TYPE = 3
    }

    /**
     * Both parameters are asserted non-null. Each when sets its view in every branch, because a
     * recycled row still holds the state of the item it showed before.
     */
    override fun convert(helper: BaseViewHolder?, item: DeviceEntity?) {
        val tvType = helper!!.getView<TextView>(R.id.tv_type)
        val tvHome = helper.getView<TextView>(R.id.tv_home)
        val tvStatus = helper.getView<TextView>(R.id.tv_status)
        val imageDevice = helper.getView<ImageView>(R.id.image_device)
        val viewLin = helper.getView<View>(R.id.view_ling)
        val tvNub = helper.getView<TextView>(R.id.tv_nub)
        val tvWenduSet = helper.getView<TextView>(R.id.tv_wendu_set)
        val tvDataList = helper.getView<TextView>(R.id.tv_data_list)
        val tvEcg = helper.getView<TextView>(R.id.tv_ecg)
        val tvSet = helper.getView<TextView>(R.id.tv_set)
        tvType.text = item!!.name
        tvNub.text = item.serialNumber
        imageDevice.loadImage(item.thumbnailUrl, R.mipmap.img_equipment, R.mipmap.img_equipment, false, 0)
        // A null family sets null text, which leaves the field empty.
        tvHome.text = item.family?.name
        when (item.role) {
            "ADMIN" -> tvHome.setTextColor(ContextCompat.getColor(mContext, R.color.main_color))

            else -> tvHome.setTextColor(ContextCompat.getColor(mContext, R.color.color333))
        }
        // Only this product id shows the temperature button; any other id, or a missing product,
        // hides it.
        when (item.product?.id) {
            "ab794be2-2585-41f0-997c-220ebab21482" -> tvWenduSet.visibility = View.VISIBLE

            else -> tvWenduSet.visibility = View.GONE
        }
        // An unknown or null status hides the badge with INVISIBLE, so it keeps its space and the
        // row layout does not shift.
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

        // indexOf returns the first equal entity. In a list of three, the item at index 2 hides
        // its divider, and the items at indexes 0 and 1 show theirs.
        when (mData.indexOf(item)) {
            mData.size - 1 -> viewLin.visibility = View.GONE

            else -> viewLin.visibility = View.VISIBLE
        }
        // Listeners are replaced on every bind, so a recycled row reports its current item.
        tvWenduSet.setOnClickListener { action(TEMPERATURE_TYPE, item) }
        tvDataList.setOnClickListener { action(DATA_LIST_TYPE, item) }
        tvEcg.setOnClickListener { action(ECG_TYPE, item) }
        tvSet.setOnClickListener { action(SET_TYPE, item) }


    }
}
