/*
 * Shows one FAQ entry. initData passes the "id" extra to a FeedBackDetalisPresenter, and the
 * presenter answers through getDetailResult, which fills the title and content views.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.misaria.g08android.mvp.presenter.FeedBackDetalisPresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_fb_details.*

//反馈详情
class FeedBackDetailsActivity:  BaseMvpActivity<NewsContracts.FeedBackDetailsModel, NewsContracts.FeedBackDetailsView, NewsContracts.FeedBackDetailsPresenter>(),
NewsContracts.FeedBackDetailsView{

    override fun createPresenter(): NewsContracts.FeedBackDetailsPresenter {
        return FeedBackDetalisPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_fb_details
    }
    // Same status bar setup as the feedback screen: a transparent bar, an icon colour chosen from
    // dark mode, and a spacer view sized to the bar's height.
    override fun initView() {
        super.initView()
        tv_tab_title.text = "常见问题";
        //状态栏设置透明
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        //获取黑暗模式状态
        val darkModeStatus: Boolean = MyUtils.getDarkModeStatus(mContext)
        if (darkModeStatus) {
            //设置浅色状态栏文字及图标
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            //设置深色状态栏文字及图标
            BarUtils.setStatusBarLightMode(this, true)
        }
        //设置statusHeight高度
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        // A missing extra becomes an empty string, so getDetail is still called rather than
        // skipped.
        presenter.getDetail(intent.getStringExtra("id")?:"")
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
    }

    // The presenter calls this with the loaded entry. Only its question and answer are shown.
    override fun getDetailResult(detai: FAQ) {
        tv_title.text = detai.question
        tv_content.text = detai.answer
    }

}
