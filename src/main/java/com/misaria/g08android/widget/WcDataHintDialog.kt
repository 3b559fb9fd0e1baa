/*
 * Guide hint shown near the top of the screen, offset down by heightY and sized to its content.
 * Because the window is not touch-modal, touches outside it reach the screen below while the hint
 * stays open.
 */
package com.misaria.g08android.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager

import com.misaria.g08android.R

/**
 * 包名：com.misaria.g08android.widget
 * 描述： 一键称数据引导弹窗
 */
class WcDataHintDialog(context: Context,heightY:Int) : Dialog(context,R.style.PSDialog) {
    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_wc_yindao, null)
        setContentView(view)
        val w = window
        val lp = w?.attributes
        // The y offset counts down from the top edge because gravity is set to TOP just after.
        lp?.y = heightY
        window?.attributes = lp
        window?.setGravity(Gravity.TOP)

        window?.attributes?.windowAnimations = R.style.CentreDialogAnimation
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //窗口外的触摸事件交给下层窗口处理
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // A back press can still close the hint even though outside touches pass through.
        setCancelable(true)
    }
}
