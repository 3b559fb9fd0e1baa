/*
 * Shows groups of addable members, each row holding the group name and a nested list built by
 * FamilyUserAddItemAdapter. A connect tap in any nested row forwards that member's id to this
 * adapter's single action callback. The image_more arrow shows or hides the nested list and the
 * textview view together.
 */
package com.misaria.g08android.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyAddMemberEntity

class FamilyManageUserAddAdapter(var action: (String) -> Unit) : BaseQuickAdapter<FamilyAddMemberEntity, BaseViewHolder>(R.layout.item_family_user_list) {
    override fun convert(helper: BaseViewHolder?, item: FamilyAddMemberEntity?) {
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var rv_user = helper.getView<RecyclerView>(R.id.rv_user)
        var image_more = helper.getView<ImageView>(R.id.image_more)
        var textview = helper.getView<View>(R.id.textview)

        tvName.text = item?.name

        // A fresh inner adapter and layout manager are built on every bind, so a recycled row
        // never keeps the previous group's members.
        var adapter = FamilyUserAddItemAdapter { action.invoke(it) }
        rv_user.layoutManager = LinearLayoutManager(mContext)
        adapter.bindToRecyclerView(rv_user)
        val list = item?.members
        // members must be non-null or !! throws; an empty list leaves the nested list blank.
        adapter.addData(list!!)


        // Toggles the member list open or closed
        image_more.setOnClickListener {
            // The branch follows current visibility, so the layout's initial state decides whether
            // the first tap collapses or expands.
            if (rv_user.visibility == View.VISIBLE) {
                rv_user.visibility = View.GONE
                textview.visibility = View.GONE
                image_more.setImageResource(R.mipmap.ic_tobelow)
            } else {
                rv_user.visibility = View.VISIBLE
                textview.visibility = View.VISIBLE
                image_more.setImageResource(R.mipmap.ic_totop)
            }
        }


    }

}
