/*
 * Shows the title and content of one instruction item passed in the launching intent under "item",
 * with a transparent status bar whose icon style follows dark mode. initView styles the bars,
 * initData fills the two text views from the intent, and initEvent closes the screen from the back
 * icon.
 */
package com.misaria.g08android.ui.device.connet

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.ProductAddInfo
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight

/**
 * 常见问题详情
 */
class DeviceConnectSucItemActivity : BaseMvpViewActivity() {


    /**
     * Set once in initData from the intent, so the text assignments there read it through safe
     * calls.
     */
    private var mData: ProductAddInfo.Instruction? = null

    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.tv_tab_title).text = "常见问题"

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // In dark mode the status bar icons are switched to light so they stay visible on a dark
        // background; otherwise dark icons are used.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Keeps the placeholder's current width but sets its height to the status bar's, so the
        // title bar starts below the transparent status bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width,BarUtils.getStatusBarHeight())

    }

    override fun initData() {
        // The "item" extra is cast straight to ProductAddInfo.Instruction.
        mData = intent.getSerializableExtra("item") as ProductAddInfo.Instruction

        findViewById<TextView>(R.id.tv_title).text = mData?.title
        findViewById<TextView>(R.id.tv_content).text = mData?.content

    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_fb_details
    }
}
