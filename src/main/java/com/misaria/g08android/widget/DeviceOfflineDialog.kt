/*
 * Shows a centered, non-cancelable dialog saying a device is offline, and reports the user's
 * choice through action as one of the companion codes. The init block first inflates the layout.
 * It then turns part of the content text into a link through callService, fills in the title and
 * device image, and wires the buttons. Each path calls action before dismissing. The unbind button
 * closes this dialog and opens a CommonDialog confirmation, whose result is passed on as
 * BNT_UNBIND or BNT_NO.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import com.en.libcommon.dialog.CommonDialog
import com.xx.baseuilibrary.util.loadImage
import kotlinx.android.synthetic.main.dialog_device_offline.*

class DeviceOfflineDialog(context: Context, deviceName: String, imagePath: String?, isManager: Boolean, action: (Int) -> Unit) : BaseDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_device_offline, null))
        window?.setGravity(Gravity.CENTER)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCancelable(false)
        // callService reads the text already set in tv_content, so it must run after
        // setContentView has inflated the layout.
        callService(tv_content, action)

        tv_title.text = "${deviceName}已离线"
        // The equipment mipmap serves as both placeholder and error image when imagePath is null
        // or fails to load.
        image_device.loadImage(imagePath, R.mipmap.img_equipment, R.mipmap.img_equipment, false, 0)
        if (isManager) {
            bnt_unbind.visibility = View.GONE
        } else {
            bnt_unbind.visibility = View.GONE
        }
        bnt_unbind.setOnClickListener {
            dismiss()
            CommonDialog(context, true, "解绑确认", "设备解绑后会对你的家庭和设备记录造成不可逆的影响具体如下：\n\n" +
                    "1.设备所属的家庭成员将无法继续使用设备\n\n" +
                    "2.设备将恢复出厂设置，设置上的记录以及设置也将清空，但使用者的数据会保存，可以至共众号首页个人详情中查看\n", "取消", "解绑") {
                // Any confirmation result other than BNT_UNBIND is reported as BNT_NO, so this
                // path only ever yields those two codes.
                action(if (it == BNT_UNBIND) BNT_UNBIND else BNT_NO)
                dismiss()
            }.show()
        }

        bnt_black.setOnClickListener {
            action(BNT_NO)
            dismiss()
        }

    }


    // Rebuilds the trimmed text of textView as a SpannableStringBuilder, makes part of it
    // clickable, and writes it back so the link shows in place.
    private fun callService(textView: TextView, action: (Int) -> Unit) {
        val text = textView.text.toString().trim()
        val style = SpannableStringBuilder(text)
        val serviceStart = text.indexOf("重")
        // The span has a fixed length of seven characters from the first "重"; for example, with
        // "重" at index 10 the span covers indexes 10 to 16.
        val serviceEnd = serviceStart + 7
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A tap on the link reports BNT_RESET_WIFI and closes the dialog, just like the
                // buttons do.
                action(BNT_RESET_WIFI)
                dismiss()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the link in main_color with an underline instead of the default link
                // style.
                ds.color = ContextCompat.getColor(context, R.color.main_color)
                ds.isUnderlineText = true
            }
        }, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.highlightColor = Color.TRANSPARENT //设置点击后的颜色为透明
        textView.text = style
        // Without LinkMovementMethod the TextView does not dispatch touches to the ClickableSpan,
        // and onClick would never fire.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    // Result codes passed to action: 0 is no action, 1 is unbind, 2 is reset Wi-Fi.
    companion object {
        const val BNT_NO = 0
        const val BNT_UNBIND = 1
        const val BNT_RESET_WIFI = 2
    }

}
