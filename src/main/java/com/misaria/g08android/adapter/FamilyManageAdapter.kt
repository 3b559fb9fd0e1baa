/*
 * Lists family groups with their name and a "members/devices" count line, and hides the divider
 * under the last row.
 */
package com.misaria.g08android.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyRoomEntity

/**
 * @Describe：家庭组列表
 */
class FamilyManageAdapter : BaseQuickAdapter<FamilyRoomEntity.Family, BaseViewHolder>(
    R.layout.item_family_manage) {
    override fun convert(helper: BaseViewHolder?, item: FamilyRoomEntity.Family?) {

        val tvTitle = helper!!.getView<TextView>(R.id.tv_title)
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        val viewLine = helper.getView<View>(R.id.view_lin)

        tvTitle.text = item?.name
        tvContent.text = "${item?.members}个成员/${item?.devices}台设备"

        // The last row is found with indexOf, so a duplicate equal entry resolves to its first
        // match and keeps its line. VISIBLE is set explicitly because a recycled view may come
        // from a former last row.
        if (data.indexOf(item) == data.size.minus(1)){
            viewLine.visibility = View.GONE
        }else{
            viewLine.visibility = View.VISIBLE
        }
    }
}
