/*
 * Shows a non-cancelable single-button dialog by itself from the constructor, but only when some
 * of the given permissions are not yet granted.
 */
package com.en.libcommon.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.PermissionUtils
import com.en.libcommon.R

class PermissionDialog (context: Context, title: String, content: String?, bntText:String, permissions: Array<String>, action: () -> Unit) : BaseDialog(context) {

    init {
        // When every permission is already granted, nothing is inflated or shown and action is
        // never called; the caller still gets the dialog object back.
        if (!PermissionUtils.isGranted(*permissions)){
            val view =
                    LayoutInflater.from(context).inflate(R.layout.dialog_single, null)
            setContentView(view)
            window?.setGravity(Gravity.CENTER)
            val params = window?.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            window?.attributes = params
            setCancelable(false)
            view.findViewById<TextView>(R.id.tv_title).text = title
            // A null content keeps the layout's own text.
            content?.let {
                view.findViewById<TextView>(R.id.tv_content).text = it
            }
            view.findViewById<Button>(R.id.positive).text = bntText
            view.findViewById<Button>(R.id.positive).setOnClickListener {
                action()
                dismiss()
            }
            show()
        }
    }
}
