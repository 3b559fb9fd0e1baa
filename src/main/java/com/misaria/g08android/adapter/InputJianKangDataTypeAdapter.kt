/*
 * Binds one health input-type row. When the entry has no text, the row shows only an icon picked
 * by sensorType. Otherwise it hides the icon and shows the timestamp, unit and text. Every view's
 * visibility is set on both paths, so a recycled row coming from the other state is fully reset.
 */
package com.misaria.g08android.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangInputDataListEntity

class InputJianKangDataTypeAdapter : BaseQuickAdapter<JianKangInputDataListEntity, BaseViewHolder>(R.layout.item_input_type) {
    override fun convert(helper: BaseViewHolder, item: JianKangInputDataListEntity?) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvDate = helper.getView<TextView>(R.id.tv_time)
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        val tvUnit = helper.getView<TextView>(R.id.tv_unit)
        val imageBg = helper.getView<ImageView>(R.id.image_bg)
        tvName.text = item?.title
        // TextUtils.isEmpty is true for both null and an empty string, so a null item also lands
        // here, with a null title and no icon match.
        if (TextUtils.isEmpty(item?.text)) {
            tvDate.visibility = View.GONE
            tvContent.visibility = View.GONE
            tvUnit.visibility = View.GONE
            imageBg.visibility = View.VISIBLE
            // A sensorType not listed below leaves the ImageView's current drawable in place.
            when (item?.sensorType) {
                "resp_rate" -> {
                    imageBg.setImageResource(R.mipmap.icon_rate)
                }
                "17" -> {
                    imageBg.setImageResource(R.mipmap.icon_heart1)
                }
                "22" -> {
                    imageBg.setImageResource(R.mipmap.icon_oxygen)
                }
                "23" -> {
                    imageBg.setImageResource(R.mipmap.icon_temperature)
                }
                "21" -> {
                    imageBg.setImageResource(R.mipmap.icon_sugar)
                }
                "18" -> {
                    imageBg.setImageResource(R.mipmap.icon_pressure)
                }
            }
        } else {
            tvDate.visibility = View.VISIBLE
            tvContent.visibility = View.VISIBLE
            tvUnit.visibility = View.VISIBLE
            imageBg.visibility = View.GONE
            tvDate.text = item?.timestamp
            tvUnit.text = item?.unit
            // For type "21" the status value is put before the text, with one space between them;
            // the !! requires status to be set for that type.
            if (item?.sensorType == "21") {
                tvContent.text = "${item.status!!.value} ${item?.text}"
            } else {
                tvContent.text = "${item?.text}"
            }
        }
    }

}
