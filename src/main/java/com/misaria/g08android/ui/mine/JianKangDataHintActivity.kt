/*
 * Shows a static page explaining the health records, with a title, a transparent status bar and a
 * back button; there is no data to load.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_jiankang_hint.*

/**
 * 健康数据说明
 */
class JianKangDataHintActivity : BaseMvpViewActivity() {
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_jiankang_hint
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "健康档案说明"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)

        // In dark mode the status bar is set to light icons (light mode off), otherwise to dark
        // icons, so they stay readable on the transparent bar.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {

    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
    }
}
