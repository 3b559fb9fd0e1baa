/*
 * Labels each scanned Bluetooth entry in an item_bluetooth_search row with its name plus a short
 * suffix from the serial number that MyAndroidUtils.getSerialNumber derives from the device name,
 * falling back to a fixed unknown-device label.
 */
package com.misaria.g08android.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.SearchBleEntity
import com.misaria.g08android.utils.MyAndroidUtils

class SearchBleAdapter :BaseQuickAdapter<SearchBleEntity,BaseViewHolder>(R.layout.item_bluetooth_search) {
    override fun convert(helper: BaseViewHolder?, item: SearchBleEntity?) {
        val tvName = helper!!.getView<TextView>(R.id.tv_name)

        val name = item?.name
        val deviceName = item?.device?.name
        if (deviceName != null){
            val serialNumber = MyAndroidUtils.getSerialNumber(deviceName)
            if (serialNumber != null) {
                // Keeps only the last four characters, e.g. serial "AB12345678" gives "5678"; a
                // serial shorter than four characters makes substring throw.
                val s2 = serialNumber.substring(serialNumber.length - 4)
                tvName.text = name + "-" + s2
            } else {
                tvName.text = "未知设备"
            }
        }else{
            tvName.text = "未知设备"
        }
    }
}
