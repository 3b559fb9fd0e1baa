/*
 * Shows a full-screen, non-cancelable first-use hint with three looping animations. It stores
 * false through SpConstant.setFistJianKangData when the user taps the next button, then closes.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import com.en.libcommon.sp.SpConstant
import kotlinx.android.synthetic.main.dailog_first_hint.*

/**
 * 首次提示Dialog
 */
class FistHintDialog(context: Context) : BaseDialog(context) {


    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dailog_first_hint, null))
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        // Back and outside taps are ignored, so bnt_next is the only way to close this dialog.
        setCancelable(false)

        // Moves image_top 80 px down over 800 ms and repeats 99999 times, which keeps it running
        // for as long as the hint is realistically shown.
        val mHiddenAction = TranslateAnimation(0f, 0f, 0f, 80f)
        mHiddenAction.duration = 800
        mHiddenAction.repeatCount = 99999
        image_top.startAnimation(mHiddenAction)
        mHiddenAction.startNow()//立即执行

        // The cast needs hint_left, and hint_right below, to be frame-animation drawables; any
        // other drawable type would throw a ClassCastException.
        image_left.setBackgroundResource(R.drawable.hint_left)
        (image_left.background as AnimationDrawable).start()

        image_right.setBackgroundResource(R.drawable.hint_right)
        (image_right.background as AnimationDrawable).start()

        bnt_next.setOnClickListener {
            SpConstant.setFistJianKangData(false)
            dismiss()
        }

    }
}
