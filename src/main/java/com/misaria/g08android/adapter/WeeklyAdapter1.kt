package com.misaria.g08android.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.WeeklyListEntity

class WeeklyAdapter1 : BaseQuickAdapter<WeeklyListEntity, BaseViewHolder>(R.layout.item_weekly1) {
    override fun convert(helper: BaseViewHolder, item: WeeklyListEntity) {
        val tv_red = helper.getView<TextView>(R.id.tv_red)
        val tv_device_nub = helper.getView<TextView>(R.id.tv_device_nub)
        val tv_start_time = helper.getView<TextView>(R.id.tv_start_time)
        val tv_stop_time = helper.getView<TextView>(R.id.tv_stop_time)
        val tv_time_day_1 = helper.getView<TextView>(R.id.tv_time_day_1)
        val tv_time_day_2 = helper.getView<TextView>(R.id.tv_time_day_2)
        val tv_nub_1 = helper.getView<TextView>(R.id.tv_nub_1)
        val tv_nub_2 = helper.getView<TextView>(R.id.tv_nub_2)


        if (item.isReadStatus) {
            tv_red.visibility = View.INVISIBLE
        } else {
            tv_red.visibility = View.VISIBLE
        }

        tv_device_nub.text = "序列号：" + item.serialNumber
        tv_time_day_1.text = "有效天数：" + item.daysOfValid
        tv_time_day_2.text = "疑似异常天数：" + item.daysOfAbnormal
        tv_nub_1.text = "有效次数：" + item.timesOfValid
        tv_nub_2.text = "疑似异常次数：" + item.timesOfAbnormal

        val beginTime = item.beginTime
        val endTime = item.endTime
        var indexStart = beginTime.indexOf("T")
        val sTime = beginTime.substring(0, indexStart)
        tv_start_time.text = sTime

        var indexEnd = endTime.indexOf("T")
        val etTime = endTime.substring(0, indexEnd)
        tv_stop_time.text = etTime
    }
    fun redItem(position: Int) {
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
