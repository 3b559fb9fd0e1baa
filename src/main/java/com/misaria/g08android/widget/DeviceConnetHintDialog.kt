/*
 * Shows a full-width hint dialog at the bottom of the screen. Its title and content come from the
 * caller, and the acknowledge button closes it.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog

/**
 * 设备连接提示对话框
 */
class DeviceConnetHintDialog(context: Context, title: String?, content: String?) : BaseDialog(context) {


    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_device_connet_hint, null)
        setContentView(view)

        window?.setGravity(Gravity.BOTTOM)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigns the attributes back so the window applies the width change.
        window?.attributes = params

        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val contentTv = view.findViewById<TextView>(R.id.content_tv)
        val knowTv = view.findViewById<TextView>(R.id.know_tv)

        // A null or empty title keeps the layout's own text rather than blanking it. The same
        // holds for content below.
        if (!TextUtils.isEmpty(title)) {
            titleTv.text = title
        }

        if (!TextUtils.isEmpty(content)) {
            contentTv.text = content
        }

        knowTv.setOnClickListener {
            dismiss();
        }


    }
}
