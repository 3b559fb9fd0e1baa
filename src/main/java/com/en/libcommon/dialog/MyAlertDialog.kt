/*
 * Shows a centered dialog with a title and a confirm button tinted by color; confirm runs action
 * and then closes, while cancel only closes.
 */
package com.en.libcommon.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import com.en.libcommon.R

class MyAlertDialog(context: Context, title: String, color:Int, action: () -> Unit) : BaseDialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)
        findViewById<TextView>(R.id.tv_title).text = title
        // color must be a resolved color value, not a resource id, since it goes straight to
        // setTextColor.
        findViewById<TextView>(R.id.tv_confirm).setTextColor(color)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            action()
            //手动关闭dialog
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            //取消 关闭dialog
            dismiss()
        }
    }
}
