/*
 * Shows a centered, non-cancelable progress dialog that the caller keeps open and updates through
 * setProgress until it dismisses the dialog itself.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_down_pro.*

class DownDialog(context: Context) : BaseDialog(context) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_down_pro, null))
        setCancelable(false)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
    }

    // Passes the value straight to progressBar without clamping, so its range is whatever max the
    // layout gives the bar.
    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }
}
