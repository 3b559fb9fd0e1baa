/*
 * Shows a centered confirmation dialog that runs action only on confirm, while cancel just closes
 * it.
 */
package com.en.libcommon.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import com.en.libcommon.R

/**
 * 删除二次确认dialog
 */
class DeleteDialog (context: Context, title: String, content: String, action: () -> Unit) : BaseDialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)
        // An empty title or content keeps whatever text the layout already has, so callers can
        // pass an empty string to keep that text.
        if (title.isNotEmpty()) findViewById<TextView>(R.id.tv_title).text = title
        if (content.isNotEmpty()) findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            action()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            //取消 关闭dialog
            dismiss()
        }
    }
}
