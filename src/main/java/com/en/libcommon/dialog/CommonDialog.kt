/*
 * Builds a full-width, centered two-button dialog from the given texts, reports which button was
 * pressed through action, then closes.
 */
package com.en.libcommon.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.en.libcommon.R

/**
 * 普通带有双按钮的dialog
 */
class CommonDialog(context: Context, isCancelable: Boolean, title: String, content: String,
                   textLeft: String, textRight: String, action: (type: Int) -> Unit) : BaseDialog(context) {
    /**
     * Values passed to action: BNT_NO for the left button and BNT_YES for the right one.
     */
    companion object {
        const val BNT_YES = 1
        const val BNT_NO = 0
    }

    init {
        val view =
                LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)
        val params = window?.attributes
        // Widens the window to the screen; the null-safe calls skip this when there is no window.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params

        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_content).text = content
        view.findViewById<Button>(R.id.negtive).text = textLeft
        view.findViewById<Button>(R.id.positive).text = textRight
        setCancelable(isCancelable)
        // Both buttons call action first and dismiss after, so the callback runs while the dialog
        // is still showing.
        view.findViewById<Button>(R.id.negtive).setOnClickListener {
            //取消 关闭dialog
            action(BNT_NO)
            dismiss()
        }
        view.findViewById<Button>(R.id.positive).setOnClickListener {
            action(BNT_YES)
            dismiss()
        }
    }

}
