package com.misaria.g08android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.WeeklyListEntity
import com.xx.baseuilibrary.util.loadImage

class WeeklyAdapter(var action: (WeeklyListEntity)->Unit) : BaseQuickAdapter<WeeklyListEntity, BaseViewHolder>(R.layout.item_weekly) {
    override fun convert(helper: BaseViewHolder, item: WeeklyListEntity) {
        val tv_red = helper.getView<TextView>(R.id.tv_red)
        val imageHead = helper.getView<ImageView>(R.id.image_head)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvDay = helper.getView<TextView>(R.id.tv_day)
        val tv_zhou = helper.getView<TextView>(R.id.tv_zhou)
        val tv_start_time = helper.getView<TextView>(R.id.tv_start_time)
        val tv_stop_time = helper.getView<TextView>(R.id.tv_stop_time)
        val tvDetails = helper.getView<TextView>(R.id.tv_details)
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val layout_time = helper.getView<LinearLayout>(R.id.layout_time)
        val followUser = item.followUser
        imageHead.loadImage(followUser.avatarUrl, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        tvName.text = followUser.name
        if (item.isReadStatus) {
            tv_red.visibility = View.INVISIBLE
        } else {
            tv_red.visibility = View.VISIBLE
        }
        val createTime = item.createTime
        val beginTime = item.beginTime
        val endTime = item.endTime
        tv_start_time.text = beginTime.substring(5, 7) + "月" + beginTime.substring(8, 10) + "日"

        tv_stop_time.text = endTime.substring(5, 7) + "月" + endTime.substring(8, 10) + "日"
        tvDay.text = item.uses.toString()
        tv_zhou.text = "第${item.week}周"
        val timeDate = createTime.substring(0, 4) + "年"
        tvTime.text = timeDate

        // The year header shows on the last item and wherever the next item belongs to another year
        if (data.size > 1) {
            if (data.indexOf(item) == data.size - 1) {
                layout_time.visibility = View.VISIBLE
            } else {
                val weeklyListEntity = data[data.indexOf(item) + 1]
                val createTime1 = weeklyListEntity.createTime
                val timeDate1 = createTime1.substring(0, 4) + "年"
                if (timeDate != timeDate1) {
                    layout_time.visibility = View.VISIBLE
                } else {
                    layout_time.visibility = View.GONE
                }

            }
        } else {
            layout_time.visibility = View.GONE
        }
        tvDetails.setOnClickListener {
            action.invoke(item)
            redItem(data.indexOf(item))
        }
    }

    private fun redItem(position: Int) {
        val weeklyListEntity = data[position]
        weeklyListEntity.isReadStatus = true
        notifyDataSetChanged()
    }

    fun redAll() {
        data.forEach {
            it.isReadStatus = true
        }
        notifyDataSetChanged()
    }
}
