/*
 * Lists connection guide instructions as numbered titles and hands the tapped instruction to
 * action.
 */
package com.misaria.g08android.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.ProductAddInfo

/**
 * @Describe：连接指引列表
 */
class DeviceConnetSucAdapter(var action: (instruction:ProductAddInfo.Instruction) -> Unit) : BaseQuickAdapter<ProductAddInfo.Instruction, BaseViewHolder>(
    R.layout.item_suc) {
    override fun convert(helper: BaseViewHolder?, item: ProductAddInfo.Instruction?) {

        val title = helper!!.getView<TextView>(R.id.tv_title)

        // Numbering is 1-based from indexOf, so the third entry shows "3.". Equal entries share
        // the number of the first match, and an item not in data would show 0.
        title.text = "${data.indexOf(item).plus(1)}.${item?.title}"

        title.setOnClickListener {
            action.invoke(item!!)
        }
    }
}
