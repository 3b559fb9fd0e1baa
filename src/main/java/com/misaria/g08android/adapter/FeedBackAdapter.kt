/*
 * Lists FAQ entries, putting only each entry's question text into the tv_name view of the item_fb
 * row.
 */
package com.misaria.g08android.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FAQ

class FeedBackAdapter : BaseQuickAdapter<FAQ, BaseViewHolder>(R.layout.item_fb) {
    override fun convert(helper: BaseViewHolder?, item: FAQ?) {
        var question = helper!!.getView<TextView>(R.id.tv_name)
        question.text = item?.question
    }
}
