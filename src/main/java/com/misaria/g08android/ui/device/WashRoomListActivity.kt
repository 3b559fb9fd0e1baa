/*
 * Shows a device's usage records as tabs over a ViewPager, each page a WashRoomListFragment.
 * initView reads isAdmin and serialNumber from the intent before it builds the title and fragment
 * lists, since both depend on them. Admins get three tabs, others two. The two lists are built in
 * the same order so each title matches its page.
 */
package com.misaria.g08android.ui.device

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.misaria.g08android.R
import com.en.libcommon.adapter.ViewPagerCommonAdapter
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_wc_list.*

class WashRoomListActivity : BaseMvpViewActivity() {

    private var isAdmin: Boolean = false
    private var serialNumber: String? = null

    // Titles must match getFragmentList one-for-one: the extra first title goes with the
    // admin-only page.
    private fun getTitleList(): ArrayList<String> {
        return if (isAdmin) {
            arrayListOf("全部", "我的", "待反馈")
        } else {
            arrayListOf("我的", "待反馈")
        }
    }

    // Fragment indices 0, 1, 2 for admins, 1 and 2 otherwise; a missing serial number throws on
    // the assertion.
    private fun getFragmentList(): ArrayList<Fragment> {
        val list = ArrayList<Fragment>()
        if (isAdmin) {
            list.add(WashRoomListFragment.getInstance(0, serialNumber!!))
        }
        list.add(WashRoomListFragment.getInstance(1, serialNumber!!))
        list.add(WashRoomListFragment.getInstance(2, serialNumber!!))
        return list
    }


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "使用记录"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this,false)
        rl_del_bar.setBackgroundColor(ContextCompat.getColor(mContext,
            R.color.wc_list_title_color)
        )
        view_status_bar.setWidthHeight(ScreenUtils.getScreenWidth(), BarUtils.getStatusBarHeight()) //状态栏高度

        // Must run before the adapter is built below, which reads both values.
        isAdmin = intent.getBooleanExtra("isAdmin", false)
        serialNumber = intent.getStringExtra("serialNumber")
        tabLayout.setTabIndicatorFullWidth(false)
        viewPager.adapter = ViewPagerCommonAdapter(supportFragmentManager, getTitleList(), getFragmentList())
        // Takes the tab labels from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            this.finish()
        }
    }

    override fun initData() {
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_wc_list
    }
}
