/*
 * Centred dialog that lets the user choose between camera and album and passes the choice to
 * action as TYPE_CAMERA or STATUS_PHOTO.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog

/**
 * 包名：com.misaria.g08android.widget
 * 描述： 选择图片弹窗
 */
class SelectPicDialog @JvmOverloads constructor(context: Context,var action:(type: Int)->Unit) : BaseDialog(context) {

    /**
     * Values passed to action; callers branch on these numbers.
     */
    companion object {
        /**
         * 相机
         */
        const val TYPE_CAMERA = 1
        /**
         * 相簿
         */
        const val STATUS_PHOTO = 2
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_pic, null)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)

        // Cancel only dismisses and never calls action, so callers get no callback in that case.
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_xj).setOnClickListener {
            action(TYPE_CAMERA)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_xc).setOnClickListener {
            action(STATUS_PHOTO)
            dismiss()
        }
    }
}
