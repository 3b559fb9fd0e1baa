/*
 * Binds each message-category entry into an item_msg_type row of a BaseQuickAdapter list, setting
 * its title, its image with a fallback resource and an unread marker.
 */
package com.misaria.g08android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.MessageFirstLevel
import com.xx.baseuilibrary.util.loadImage

class MsgTypeAdapter: BaseQuickAdapter<MessageFirstLevel,BaseViewHolder>(R.layout.item_msg_type) {
    override fun convert(helper: BaseViewHolder?, item: MessageFirstLevel?) {
        val tvTitle = helper!!.getView<TextView>(R.id.tv_title)
        val imageView = helper.getView<ImageView>(R.id.imageView)
        val tvRed = helper.getView<TextView>(R.id.tv_red)
        // Any readStatus other than exactly "read", including null, shows the red unread marker.
        if (item!!.readStatus == "read") {
            tvRed.visibility = View.GONE
        } else {
            tvRed.visibility = View.VISIBLE
        }
        tvTitle.text = item.title

        imageView.loadImage(item.image,R.mipmap.morentupian,R.mipmap.morentupian)


    }

}
