/*
 * Shows a small add menu pinned to the top-right corner of the window, lowered by heightY pixels,
 * and reports which row was tapped through action as one of the companion codes. The user row and
 * its divider are shown only to admins, and every row closes the dialog after calling action.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog

/**
 * 包名：com.misaria.g08android.widget
 * 描述： 新添健康、设备、用户 弹窗
 */
class JianKangAddTypeDialog(context: Context, isAdmin: Boolean,heightY:Int,var action:(type: Int)->Unit) : BaseDialog(context) {
    /**
     * Codes passed to action; callers compare against these values, so changing them changes what
     * each tap means.
     */
    companion object {
        //设备类型
        val DEVICE_ADD = 1
        val UESE_ADD = 2
        val JIANKANG_ADD = 3
    }

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_jiankan_add_type, null)
        setContentView(view)
        val w = window
        val lp: WindowManager.LayoutParams? = w?.attributes
        // Moves the window down from the top edge by heightY pixels, which only takes effect
        // because gravity includes TOP.
        lp?.y = heightY
        window?.attributes = lp
        window?.setGravity(Gravity.TOP or Gravity.RIGHT)

        window?.attributes?.windowAnimations = R.style.CentreDialogAnimation
        setCancelable(true)
        // Non-admins get GONE, so the row takes no space and cannot be tapped.
        if (isAdmin) {
            view.findViewById<TextView>(R.id.tv_user).visibility = View.VISIBLE
            view.findViewById<View>(R.id.view_lin).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_user).visibility = View.GONE
            view.findViewById<View>(R.id.view_lin).visibility = View.GONE
        }

        // Each row calls action before dismiss, so the callback runs while the dialog is still
        // showing.
        view.findViewById<TextView>(R.id.tv_deviece).setOnClickListener {
            action(DEVICE_ADD)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_user).setOnClickListener {
            action(UESE_ADD)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_jiankan).setOnClickListener {
            action(JIANKANG_ADD)
            dismiss()
        }
    }
}
