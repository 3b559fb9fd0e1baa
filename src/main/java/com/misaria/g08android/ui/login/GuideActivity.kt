/*
 * Runs a three-page introductory pager for the app's first launch. initView gives the ViewPager
 * the three guide fragments. initEvent's page listener swaps the progress image and shows bnt_next
 * only on the last page. Pressing bnt_next, or tv_next in the first two fragments, clears
 * SpConstant.fistLogin and opens LoginActivity, so the guide is not shown again.
 */
package com.misaria.g08android.ui.login

import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.GuideViewPagerAdapter
import com.en.libcommon.sp.SpConstant
import com.ut.mini.core.appstatus.UTMCAppStatusMonitor
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseMvpViewActivity() {


    override fun initView() {
        super.initView()

        BarUtils.setStatusBarVisibility(this,false)
        // The status bar is hidden on the line above, but its colour is still set to the white
        // text colour.
        BarUtils.setStatusBarColor(this,ContextCompat.getColor(mContext,R.color.text_white))
        val fragments =  arrayListOf<Fragment>(GuideFragment1(),GuideFragment2(),GuideFragment3())
        view_pager.adapter = GuideViewPagerAdapter(supportFragmentManager,fragments)
        // A limit of 2 keeps both neighbours of the current page alive, so with three pages all
        // three fragments stay created and their GIFs are not torn down while swiping.
        view_pager.offscreenPageLimit = 2
    }

    override fun initData() {
        // The guide screen's start is reported to the shared monitor instance once, during data
        // setup.
        UTMCAppStatusMonitor.getInstance().onActivityStarted(this)
    }

    override fun initEvent() {
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Position 0 shows run1 and position 1 shows run2, each with the button hidden. Any
            // other position, which with three fragments can only be 2, hides the image and shows
            // bnt_next. ViewPager does not report the first page on attach, so the layout's own
            // visibility applies until the user swipes.
            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        image_run.setImageResource(R.mipmap.run1)
                        image_run.visibility = View.VISIBLE
                        bnt_next.visibility = View.GONE

                    }
                    1->{
                        image_run.setImageResource(R.mipmap.run2)
                        image_run.visibility = View.VISIBLE
                        bnt_next.visibility = View.GONE
                    }
                    else ->{
                        image_run.visibility = View.GONE
                        bnt_next.visibility = View.VISIBLE
                    }
                }
            }

        })

        bnt_next.setOnClickListener {
            SpConstant.fistLogin = false
            startActivityThenFinishSelf(LoginActivity::class.java)
        }
    }

    // No super call, so the back key does nothing on this screen.
    override fun onBackPressed() {

    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_guide
    }

}
