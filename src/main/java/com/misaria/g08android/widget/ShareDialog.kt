/*
 * Bottom sheet style share menu stretched to the full screen width that maps each of four targets
 * to a companion code passed to action. Every target row calls action and then dismisses, while
 * the cancel row only dismisses.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog

/**
 * 包名：com.misaria.g08android.widget
 * 描述：分享弹窗
 */
class ShareDialog(context: Context, var action:(type: Int)->Unit) : BaseDialog(context) {
    /**
     * Codes passed to action, one per share target row in the layout.
     */
    companion object {
        /**
         * 微信分享
         */
        const val TYPE_WEIXIN = 1
        /**
         * 朋友圈分享
         */
        const val TYPE_PENYOUQUAN = 2
        /**
         * QQ分享
         */
        const val TYPE_QQ = 3
        /**
         * 保存到本地
         */
        const val TYPE_SAVE = 4
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null)
        setContentView(view)
        // Bottom gravity plus a MATCH_PARENT width makes the dialog span the screen's lower edge;
        // the attributes copy must be written back for the width to apply.
        window?.setGravity(Gravity.BOTTOM )
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        view.findViewById<TextView>(R.id.tv_weixin).setOnClickListener {
            action(TYPE_WEIXIN)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_penyouquan).setOnClickListener {
            action(TYPE_PENYOUQUAN)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            action(TYPE_QQ)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            action(TYPE_SAVE)
            dismiss()
        }
        // The cancel row closes without calling action, so the caller learns nothing of the
        // dismissal.
        view.findViewById<TextView>(R.id.tv_quxiao).setOnClickListener {
            dismiss()
        }
    }
}
