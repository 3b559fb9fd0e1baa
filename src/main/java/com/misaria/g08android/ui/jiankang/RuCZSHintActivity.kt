/*
 * Shows a static hint screen with a fixed tab title, a transparent status bar whose icon style
 * follows the system dark mode, and a back button that closes it; there is no data to load.
 */
package com.misaria.g08android.ui.jiankang

import android.graphics.Color

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_rczs_hint.*

class RuCZSHintActivity: BaseMvpViewActivity() {

    override fun getActivityLayoutId(): Int=R.layout.activity_rczs_hint

    override fun initView() {
        super.initView()
        tv_tab_title.text = "如厕指数"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // In dark mode light mode is turned off so the icons are light, and otherwise dark icons
        // are used.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        }else{
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    // Left empty, since the screen only shows its layout.
    override fun initData() {
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
    }
}
