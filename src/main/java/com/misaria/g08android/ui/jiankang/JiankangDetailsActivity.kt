/*
 * Shows a health detail screen for one sensor type, with day, week, month and year tabs that each
 * host a fragment built from the same Intent extras. initData reads the sensor_type, lastData,
 * userId and serial_number extras before building the fragments, because getFragmentList uses
 * them. It then wires the pager to the tabs and picks the title from sensor_type. The right-hand
 * header button opens JiankangHistoryActivity for the same sensor type and user.
 */
package com.misaria.g08android.ui.jiankang

import android.content.Intent
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.en.libcommon.adapter.ViewPagerCommonAdapter
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_jiankang_details.*

import java.util.ArrayList

class JiankangDetailsActivity :
    BaseMvpViewActivity() {
    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Dark status-bar icons (light mode) are used only when the system is not in dark mode, so
        // the icons stay readable on the transparent bar.
        if (MyUtils.getDarkModeStatus(getMContext())) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight()
        )
        findViewById<TextView>(R.id.tv_right).text = "历史记录"
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        // The tab indicator spans only the tab's text instead of the full tab width.
        findViewById<TabLayout>(R.id.tabLayout).setTabIndicatorFullWidth(false)

    }


    /**
     * These titles are in the same order as the fragments in getFragmentList: day, week, month,
     * year.
     */
    private val mTitleList by lazy {
        arrayListOf("日", "周", "月", "年")
    }
    private var lastData: String? = null
    private var userId: String? = null
    private var mType: String? = null
    private var serial_number: String? = null
    override fun getActivityLayoutId(): Int = R.layout.activity_jiankang_details

    override fun initData() {
        mType = intent.getStringExtra("sensor_type")
        lastData = intent.getStringExtra("lastData")
        userId = intent.getStringExtra("userId")
        serial_number = intent.getStringExtra("serial_number")
        viewPager.adapter = ViewPagerCommonAdapter(supportFragmentManager, mTitleList, getFragmentList())
        // A limit of 4 covers the other three pages, so all four fragments stay alive once created
        // and are not rebuilt when switching tabs.
        viewPager.offscreenPageLimit = 4
        tabLayout.setupWithViewPager(viewPager)
        // Each known sensor_type code selects a fixed title. Any other value leaves the title text
        // as the layout defined it.
        when (mType) {
            "resp_rate" -> {
                tv_tab_title.text = "呼吸率"
            }
            "22" -> {
                tv_tab_title.text = "血氧"
            }
            "44" -> {
                tv_tab_title.text = "腿温"
            }
            "23" -> {
                tv_tab_title.text = "体温"
            }
            "17" -> {
                tv_tab_title.text = "心率"
            }
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        // Only sensor_type and userId are forwarded; lastData and serial_number are not passed to
        // the history screen.
        tv_right.setOnClickListener {
            startActivity(Intent(getMContext(), JiankangHistoryActivity::class.java).apply {
                putExtra("sensor_type", mType)
                putExtra("userId", userId)
            })

        }
    }

    /**
     * All four fragments get the same arguments. mType, lastData and userId are forced non-null,
     * so a missing extra crashes initData, while serial_number may be null.
     */
    private fun getFragmentList(): ArrayList<Fragment> {
        val arrayList = ArrayList<Fragment>()
        arrayList.apply {
            add(JianKangDetailsDayFragment.getInstance(mType!!, serial_number, lastData!!, userId!!))
            add(JianKangDetailsWeeklyFragment.getInstance(mType!!, serial_number, lastData!!, userId!!))
            add(JianKangDetailsMonthFragment.getInstance(mType!!, serial_number, lastData!!, userId!!))
            add(JianKangDetailsYearFragment.getInstance(mType!!, serial_number, lastData!!, userId!!))
        }
        return arrayList
    }
}
