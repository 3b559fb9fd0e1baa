/*
 * Drops a list of offline-duration options down from the top of the window, offset by heightY, and
 * reports the tapped option together with its length in seconds. The adapter shows the given list,
 * and a tap converts the item, calls action and dismisses.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceOfflineTimeAdapter
import com.en.libcommon.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_device_offline_time.*

class DeviceOfflineTimeDialog(context: Context, heightY: Int,list:MutableList<String>, var action: (it:String,time:String) -> Unit) : BaseDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_device_offline_time, null))
        val lp = window?.attributes
        // With TOP gravity, y is measured down from the top edge of the window.
        lp?.y=heightY
        window?.attributes = lp
        window?.setGravity(Gravity.TOP)
        window?.attributes?.windowAnimations = R.style.CentreDialogAnimation
        val adapter = DeviceOfflineTimeAdapter()
        rv_data.layoutManager=LinearLayoutManager(context)
        adapter.bindToRecyclerView(rv_data)
        adapter.setNewData(list)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item=adapter.getItem(position) as String
            // Only the first character is read, as a number. An item "2小时" gives 2×3600 = 7200. An
            // item that starts with 3 and lacks "小时" is counted in days, giving 3×86400 = 259200.
            val time=if(item.contains("小时")){
                (item[0].toString().toLong()*60*60).toString()
            }else{
                (item[0].toString().toLong()*24*60*60).toString()
            }
            // Both the raw item text and the seconds are passed as strings.
            action.invoke(item,time)
            dismiss()
        }


    }
}
