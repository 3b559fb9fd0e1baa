/*
 * Shows ECG history records as a readable start time and a duration in seconds, which FormatUtil
 * formats.
 */
package com.misaria.g08android.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.utils.FormatUtil

/**
 * @Describe：列表
 */
class ECGHistoryAdapter : BaseQuickAdapter<JianKangHistoryEntity, BaseViewHolder>(R.layout.item_ecg_list) {

    override fun convert(helper: BaseViewHolder?, item: JianKangHistoryEntity?) {
        val tvBeginTime = helper!!.getView<TextView>(R.id.tv_begin_time)
        val tvLongTime = helper.getView<TextView>(R.id.tv_long_time)
        var timestamp = item?.timestamp
        // The timestamp is made readable by turning T into a space and turning the +08:00 offset
        // into a space. Any other offset is left in the text.
        timestamp = timestamp?.replace("T", " ")
        timestamp = timestamp?.replace("+08:00", " ")
        tvBeginTime.text = timestamp
        var rawText = item?.text
        var secondText :String?=null
        if (rawText !=null){
            // 去掉首尾字符后取秒数
            secondText = rawText.substring(1, rawText.length - 1).trim()
        }

        if (secondText!=null){
            // A duration above 43200 seconds (12 hours) shows as unknown. A non-numeric value
            // makes toInt throw. Otherwise, for example, 90 is passed to FormatUtil.getDate(90).
            if (secondText.toInt() > 43200){
                tvLongTime.text = "时长：未知"
            }else{
                val second = Integer.parseInt(secondText)
                val date = FormatUtil.getDate(second)
                tvLongTime.text = "时长：${date}"
            }
        }
    }

}
