/*
 * Lists followed people with avatar, name and follow status, and reports taps on the status area
 * to action with the row position and the person's id. The owner then calls delete, removeFocus or
 * addFocus with that position. Each of those changes data and redraws the whole list with
 * notifyDataSetChanged.
 */
package com.misaria.g08android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.FocusPeopleEntity
import com.xx.baseuilibrary.util.loadImage

class FocusPeopleAdapter(var action: (Int, String) -> Unit) : BaseQuickAdapter<FocusPeopleEntity, BaseViewHolder>(R.layout.item_focus_people) {
    override fun convert(helper: BaseViewHolder?, item: FocusPeopleEntity?) {
        var tvName = helper!!.getView<TextView>(R.id.tv_name)
        var tvFocus = helper.getView<TextView>(R.id.tv_focus)
        var imgAvatar = helper.getView<ImageView>(R.id.image_avatar)
        var imageFocus = helper.getView<ImageView>(R.id.img_focus)
        var focus = helper.getView<LinearLayout>(R.id.layou_focus)
        // pos is fixed at bind time; after delete removes a row, notifyDataSetChanged rebinds
        // every row, so the captured positions are refreshed.
        val pos = data.indexOf(item)


        imgAvatar.loadImage(item!!.avatarUrl, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        tvName.text = item.name

        // isNoFocus is checked first, so isBoth only chooses between the two followed texts and
        // icons.
        if (item.isNoFocus) {
            tvFocus.text = "+关注"
            imageFocus.visibility = View.GONE
        } else {
            imageFocus.visibility = View.VISIBLE
            if (item.isBoth) {
                tvFocus.text = "互相关注"
                imageFocus.setImageResource(R.mipmap.icon_focus_2)
            } else {
                tvFocus.text = "已关注"
                imageFocus.setImageResource(R.mipmap.icon_focus_1)
            }
        }


        focus.setOnClickListener {
            action.invoke(pos, item.id)
        }
    }


    fun delete(position: Int) {
        data.removeAt(position)
        this.notifyDataSetChanged()

    }

    fun removeFocus(position: Int) {
        var item = data[position]
        // The item is changed in place, and the assignment puts the same object back.
        item.isNoFocus = true
        data[position] = item
        this.notifyDataSetChanged()

    }

    fun addFocus(position: Int) {
        var item = data[position]
        item.isNoFocus = false
        data[position] = item
        this.notifyDataSetChanged()
    }

}
