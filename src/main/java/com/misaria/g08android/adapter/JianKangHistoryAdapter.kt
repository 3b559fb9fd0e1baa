/*
 * Binds one history row: a cleaned-up timestamp and a value whose formatting depends on
 * sensorType.
 */
package com.misaria.g08android.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.utils.FormatUtil

class JianKangHistoryAdapter : BaseQuickAdapter<JianKangHistoryEntity, BaseViewHolder>(R.layout.item_jiankang_history_list) {
    override fun convert(helper: BaseViewHolder, item: JianKangHistoryEntity?) {
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        val timestamp = item?.timestamp
        // Both replacements put a space in place of "T" and of the "+08:00" suffix, so
        // "…T08:05:09+08:00" becomes "… 08:05:09 " with a trailing space; any other offset stays
        // in the text.
        val s = timestamp?.replace("T", " ")
        val s1 = s?.replace("+08:00", " ")
        tvTime.text = s1
        val text = item?.text
        // Types "44" and "23" go through FormatUtil.formatFloat, while "resp_rate" is shown as is.
        // A null text clears tvContent.
        if (item?.sensorType == "44" || item?.sensorType == "23" || item?.sensorType == "resp_rate") {
            if (text != null) {
                if (item?.sensorType == "resp_rate") {
                    tvContent.text = text
                } else {
                    val formatFloat = FormatUtil.formatFloat(text)
                    tvContent.text = formatFloat
                }

            } else {
                tvContent.text = ""
            }
        } else {
            // Type "21" shows the status value, a space, then the item's value field rather than
            // text; the !! requires status to be set.
            if (item?.sensorType == "21") {

                tvContent.text = item.status!!.value + " " + item?.value
            } else {
                tvContent.text = text
            }
        }
    }
}
