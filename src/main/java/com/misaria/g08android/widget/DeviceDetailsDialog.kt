/*
 * Shows a full-width dialog at the bottom of the screen with a device's product, identity,
 * firmware, hardware and network details from one DeviceDetailsEntity. All fields are filled once
 * in the init block. The network status and the parsed signal value choose a message and one of
 * the signal icons. The MAC address is upper-cased and then regrouped by getMAC. The copy button
 * builds its clipboard text from the TextViews already filled, so it copies exactly what is shown,
 * then closes the dialog.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceDetailsEntity
import com.en.libcommon.dialog.BaseDialog
import com.en.libcommon.utils.ExtraUtil

/**
 * Function:设备详情
 *
 */
class DeviceDetailsDialog(context: Context, data: DeviceDetailsEntity) :
    BaseDialog(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_device_details, null)
        setContentView(view)
        // Bottom gravity together with a width of -1 (MATCH_PARENT) makes the dialog span the
        // screen width along the bottom edge, and the attributes take effect once written back
        // with setAttributes.
        getWindow()?.setGravity(Gravity.BOTTOM)
        val params = getWindow()?.getAttributes()
        params?.width = -1
        getWindow()?.setAttributes(params)
        findViewById<TextView>(R.id.tv_name).text = data.product.name
        findViewById<TextView>(R.id.tv_nub).text = data.device.serial_number
        findViewById<TextView>(R.id.tv_id).text = data.device.id
        val type = data.status.firmware
        findViewById<TextView>(R.id.tv_type).text = type
        // An empty or null firmware value hides both view_lin and the layou_gujian row instead of
        // showing a blank entry.
        if (TextUtils.isEmpty(type)) {
            findViewById<View>(R.id.view_lin).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layou_gujian).visibility = View.GONE
        } else {
            findViewById<View>(R.id.view_lin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layou_gujian).visibility = View.VISIBLE
        }


        findViewById<TextView>(R.id.tv_device_type).text = data.status.hardware
        data.status?.run {
            findViewById<TextView>(R.id.tv_wifi_name).text = ssid
            // A missing signal still shows the unit, so the field reads -dBm rather than staying
            // empty; a signal of "-55" shows -55dBm.
            if (TextUtils.isEmpty(signal)) {
                findViewById<TextView>(R.id.tv_status).text = "-dBm"
            } else {
                findViewById<TextView>(R.id.tv_status).text = "${signal}dBm"
            }

            // Only seated and online count as connected here; any status other than these and
            // offline leaves the status message and icon as the layout defines them.
            val isUseStatus =
                status == "seated"
                        || status == "online"
            if (status == "offline") {
                findViewById<TextView>(R.id.tv_status_content).text = "设备离线中"
                findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_signal_offline)
            } else if (isUseStatus) {
                if (TextUtils.isEmpty(signal)) {
                    findViewById<TextView>(R.id.tv_status_content).text = "没有获取到设备信号"
                    findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_signal_offline)
                } else {
                    // The signal is parsed as an integer dBm value and bucketed: -60 or higher
                    // gives level 3, strictly between -70 and -60 gives level 2, and -70 or lower
                    // gives level 1, so -65 lands in level 2 while -70 falls to level 1.
                    if (signal.run { this.toInt() >= -60 }) {
                        findViewById<TextView>(R.id.tv_status_content).text = "设备信号很好，请继续保持"
                        // In every bucket, seated picks the use icon and online picks the free
                        // icon of the same level.
                        if (status == "seated") {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_use_3)
                        } else {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_free_3)
                        }
                    } else if (-70 < signal.toInt() && signal.toInt() < -60) {
                        findViewById<TextView>(R.id.tv_status_content).text =
                            "设备信号强度一般，可以尝试" + "\n" + "调整路由器的位置"
                        if (status == "seated") {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_use_2)
                        } else {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_free_2)
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_status_content).text =
                            "设备信号强度小于-70，网络状况不好，请移动路由器位置，增强连接稳定性"

                        if (status == "seated") {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_use_1)
                        } else {
                            findViewById<ImageView>(R.id.image_status)
                                .setImageResource(R.mipmap.icon_signal_free_1)
                        }
                    }
                }
            }
            findViewById<TextView>(R.id.tv_ip).text = ip
            var macStr = mac.toUpperCase()

            findViewById<TextView>(R.id.tv_mac).text = getMAC(macStr)
        }
        // The copy button copies and then closes; the close button only dismisses.
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copy(context)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }

    }

    /**
     * 格式化Mac地址
     */
    private fun getMAC(str: String): String {
        var macStr: String = ""
        // Walks even offsets up to the length and keeps only those with two characters left, so
        // "AABBCCDDEEFF" (12 chars) takes pairs at offsets 0 to 10 and skips offset 12; an odd
        // trailing character is dropped.
        for (index in 0..str.length step 2) {
            if (index <= str.length - 2) {
                macStr += str.substring(index, (index + 2))
                macStr += ":"
            }
        }
        // Each pair is followed by a colon, so the last one is stripped, giving AA:BB:CC:DD:EE:FF;
        // an empty input returns an empty string.
        macStr = macStr.removeSuffix(":")
        return macStr
    }

    /**复制**/
    private fun copy(context: Context) {
        // Each label is joined with the current text of its field, one per line, so placeholders
        // such as -dBm are copied exactly as shown.
        val data = "产品型号：" + findViewById<TextView>(R.id.tv_name).text + "\n" +
                "产品序列号：" + findViewById<TextView>(R.id.tv_nub).text + "\n" +
                "心相随ID：" + findViewById<TextView>(R.id.tv_id).text + "\n" +
                "固件版本：" + findViewById<TextView>(R.id.tv_type).text + "\n" +
                "硬件版本：" + findViewById<TextView>(R.id.tv_device_type).text + "\n" +
                "Wi-Fi名称：" + findViewById<TextView>(R.id.tv_wifi_name).text + "\n" +
                "信号强度：" + findViewById<TextView>(R.id.tv_status).text + "\n" +
                "IP地址：" + findViewById<TextView>(R.id.tv_ip).text + "\n" +
                "Mac地址：" + findViewById<TextView>(R.id.tv_mac).text

        ExtraUtil.copy2Clipboard(context, data)
    }
}
