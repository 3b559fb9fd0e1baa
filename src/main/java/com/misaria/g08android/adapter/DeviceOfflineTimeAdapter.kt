/*
 * Shows each string of the list as it is in a single time text view; no parsing or formatting
 * happens here.
 */
package com.misaria.g08android.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R

/**
 * @Describe：日期
 */
class DeviceOfflineTimeAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_device_offline_time) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        val tvTime = helper!!.getView<TextView>(R.id.tv_time)
        tvTime.text = item
    }
}
