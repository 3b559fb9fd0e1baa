/*
 * Binds one member-record card: a trimmed timestamp, a duration text coloured by length, a round
 * progress bar coloured by score band, and a two-column grid of data tiles. Each bind creates a
 * new JianKangMineDataItemAdapter for the inner RecyclerView. It also sets a click listener that
 * reads the same dataList passed to setNewData, so click positions line up with the tiles. Clicks
 * on tiles and on the rczs layout are reported through the action callback as (type, tip, data),
 * which leaves the response to the caller.
 */
package com.misaria.g08android.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.widget.RoundProgressBar

class JianKangMineDataAdapter(var action:(type:String,tip:String?,data:String?)->Unit) : BaseQuickAdapter<JiankangMemberRoomEntity, BaseViewHolder>(R.layout.item_main_view_page) {
    override fun convert(helper: BaseViewHolder, item: JiankangMemberRoomEntity) {
        val rvData = helper.getView<RecyclerView>(R.id.rv_data)
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val tvLongTime = helper.getView<TextView>(R.id.tv_long_time)
        val layoutRczs = helper.getView<LinearLayout>(R.id.layou_rczs)
        val tvHint = helper.getView<TextView>(R.id.tv_hint)
        val roundProgressBar = helper.getView<RoundProgressBar>(R.id.roundProgressBar2)
        val replace = item.timestamp?.replace("T", " ")
        if (replace != null) {
            val replace1 = replace.replace("+08:00", " ")
            // After the replacements, dropping the last four characters removes the seconds and
            // the padding space: "…T08:05:09+08:00" becomes "… 08:05:09 " and then "… 08:05".
            val substring = replace1.substring(0, replace1.length - 4)
            tvTime.text = substring
        }
        tvLongTime.text = "${TimeUtils.formatSeconds(item.duration)}"
        // A duration above 600 is shown in colorRed; anything up to and including 600 is shown in
        // color666.
        if (item.duration > 10 * 60) {
            tvLongTime.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))
        } else {
            tvLongTime.setTextColor(ContextCompat.getColor(mContext, R.color.color666))
        }
        val etscore = item.etscore
        if (etscore == null) {
            roundProgressBar.setProgress(0)
            tvHint.text = "未生成如厕指数"
            roundProgressBar.setCricleProgressColor(Color.GREEN)
        } else {
            tvHint.text = etscore.note
            val score = etscore.score
            roundProgressBar.setProgress(score)

            // Score bands: 80 gives main_color, 65 gives colorgreen, 0 gives Color.GREEN like the
            // missing-score case, and 40 or a negative score gives colorRun.
            if (score >= 75) {
                roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext, R.color.main_color))
            } else if (60 <= score && 74 >= score) {
                roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext, R.color.colorgreen))
            } else {
                if (score == 0) {
                    roundProgressBar.setCricleProgressColor(Color.GREEN)
                } else {
                    roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext, R.color.colorRun))
                }
            }
        }
        val dataList = item.datas
        val adapter = JianKangMineDataItemAdapter()
        rvData.layoutManager = GridLayoutManager(mContext, 2)
        adapter.bindToRecyclerView(rvData)

        adapter.setNewData(dataList)
        adapter.setOnItemClickListener { _, view, position ->
            val datas = dataList[position]
            // Tiles whose isClick is false ignore the tap.
            if (datas.isClick) {

                when (datas.sensorType) {
                    // ECG entries open by batch id instead of by date
                    "43" -> {
                        // The batch id is sent in the tip slot only when tip is null; a tile that
                        // has a tip sends "ecg_type" with no extra data.
                        if (datas.tip == null) {
                            action("ecg_type", datas.batchId, null)
                        } else {
                            action("ecg_type", null, null)
                        }
                    }
                    else -> {
                        if (datas.tip == "敬请期待" || datas.tip == "请完善健康档案") {
                            action(datas.sensorType, datas.tip, null)
                        } else {
                            // Only the text before the last "T" is sent as data, so a timestamp
                            // "dT08:05" yields "d"; an empty timestamp, or one without "T", sends
                            // nothing.
                            if (!TextUtils.isEmpty(datas.timestamp)) {
                                if (datas.timestamp!!.contains("T")) {
                                    val lastIndexOf = datas.timestamp!!.substring(0, datas.timestamp!!.lastIndexOf("T"))
                                    action(datas.sensorType, null, lastIndexOf)
                                }
                            }
                        }

                    }
                }
            }
        }
        layoutRczs.setOnClickListener {
            action("rczs_type", null, null)
        }
    }

}
