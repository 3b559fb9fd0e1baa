/*
 * A static screen with a title, a back button that closes it, and a transparent status bar with
 * dark icons; initData is empty, so nothing is loaded.
 */
package com.misaria.g08android.ui.wc

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight

class ECGDetailsActivity : BaseMvpViewActivity() {

    override fun getActivityLayoutId(): Int {
       return R.layout.activity_ecg
    }

    override fun initData() {
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "心电图解读"
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarLightMode(this, true)
        // Sizes the placeholder to the status bar height so the content starts below the
        // transparent bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
    }

}
