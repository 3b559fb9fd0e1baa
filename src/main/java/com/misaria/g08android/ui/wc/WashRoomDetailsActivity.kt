/*
 * Shows a record detail screen with a fixed title under a transparent status bar. A placeholder
 * view is resized to the status bar height, the back icon finishes the activity, and the next
 * button opens ECGDetailsActivity.
 */
package com.misaria.g08android.ui.wc

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight

class WashRoomDetailsActivity : BaseMvpViewActivity() {

    override fun initView() {
        super.initView()

        //标题
        findViewById<TextView>(R.id.tv_tab_title).text = "如厕记录"
        //状态栏处理
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Light mode off keeps the status bar icons light. The placeholder then keeps its current
        // width and takes BarUtils' status bar height.
        BarUtils.setStatusBarLightMode(this, false)
        //设置状态栏高度
        setWidthHeight(findViewById(R.id.view_status_bar), findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.bnt_next).setOnClickListener {
            // Starts ECGDetailsActivity with no extras and leaves this screen on the back stack.
            startActivity(ECGDetailsActivity::class.java)
        }

    }

    override fun getActivityLayoutId(): Int = R.layout.activity_washroom_details

    override fun initData() {
    }


}
