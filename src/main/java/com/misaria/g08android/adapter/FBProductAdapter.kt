/*
 * Shows products as a name and a thumbnail loaded from thumbnail_url, with img_equipment as the
 * two fallback images.
 */
package com.misaria.g08android.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.ProductEntity
import com.xx.baseuilibrary.util.loadImage

/**
 * @Describe：产品列表
 */
class FBProductAdapter : BaseQuickAdapter<ProductEntity, BaseViewHolder>(
    R.layout.item_fb_device) {
    override fun convert(helper: BaseViewHolder?, item: ProductEntity?) {
        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val ivHead = helper.getView<ImageView>(R.id.image_head)

        tvName.text = item!!.name
        // Unlike name, a missing thumbnail_url leaves the fallback image shown instead of failing
        // the bind.
        ivHead.loadImage(item.thumbnail_url,R.mipmap.img_equipment,R.mipmap.img_equipment,false,0)
    }
}
