/*
 * Shows a centred dialog that sizes to its content and cannot be cancelled, so its button is the
 * only way out. Pressing the button dismisses the dialog and then runs the supplied action.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button

import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog

class DeviceDisConnetDialog(context: Context,var action:()->Unit):BaseDialog(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_disconnet_device,null)
        setContentView(view)
        setCancelable(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        setCancelable(false)
        view.findViewById<Button>(R.id.bnt_disconnet).setOnClickListener {
            dismiss()
            action()
        }
    }
}
