/*
 * Shows the list of people the current user follows and lets each row be followed again or
 * unfollowed. Loading goes through the presenter's getData with paging turned off. The adapter's
 * row callback starts either a follow request or, after a confirm dialog, a cancel request. The
 * tapped row index is kept in mPosition so that followResult, called back by the presenter, knows
 * which row to update, so it must be set before the request is sent.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.FocusPeopleAdapter
import com.misaria.g08android.entity.FocusPeopleEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FocusPeoplePresenter
import com.en.libcommon.dialog.CommonDialog
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_focus_people_list.*
import kotlinx.android.synthetic.main.view_empty_normal.view.*

/**
 * 关注人
 */
class FocusPeopleActivity : BaseMvpLoadListActivity<FocusPeopleEntity, FamilyContracts.FocusPeopleModel, FamilyContracts.FocusPeopleView, FamilyContracts.FocusPeoplePresenter>()
        , FamilyContracts.FocusPeopleView {
    override fun createPresenter(): FamilyContracts.FocusPeoplePresenter {
        return FocusPeoplePresenter()
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(mContext)

    override fun createAdapter(): BaseQuickAdapter<FocusPeopleEntity, BaseViewHolder> {
        return FocusPeopleAdapter { p, friendUserId ->
            mPosition = p
            // A row not followed yet ("+关注") is followed at once. Otherwise only which == 1 sends
            // the cancel request; any other value closes the dialog without a request.
            if (mAdapter.data[p].isNoFocus) presenter.follow(friendUserId) else
            CommonDialog(mContext, true, "确认取消关注？", "取消关注后，您将收不到该用户的健康预警信息", "取消", "确认") { which ->
                if (which == 1) presenter.cancelFollow(friendUserId)
            }.show()

        }
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "我关注的人"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)

        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this, false)
        }else{
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())

        // Inflated with no parent and given to the adapter as its empty view, so the list shows
        // this message when it has no rows.
        val notHasDatView = layoutInflater.inflate(R.layout.view_empty_normal, null)
        notHasDatView.tv_text.text = "暂无关注的人~"
        notHasDatView.image_v.setBackgroundResource(R.mipmap.img_emview_default)
        mAdapter.emptyView = notHasDatView
    }

    override fun loadListData(isRefresh: Boolean) {
        // isRefresh is not used: every load asks for the whole list in the same way.
        presenter.getData()
    }

    override fun openLoadMore(): Boolean {
        return false
    }

    override fun initData() {
        super.initData()
        loadData(true)
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_focus_people_list
    }

    override fun initEvent() {
        super.initEvent()
        iv_back.setOnClickListener { finish() }
    }

    var mPosition = 0

    // The row's current isNoFocus picks the update. Example: tapping row 2 while it shows "+关注"
    // sets mPosition = 2 and calls follow. When this runs, data[2].isNoFocus is still true, so
    // addFocus(2) runs. For a followed row, the confirmed cancel leads to delete(2).
    override fun followResult() {
        if (mAdapter.data[mPosition].isNoFocus) (mAdapter as FocusPeopleAdapter).addFocus(mPosition) else
        (mAdapter as FocusPeopleAdapter).delete(mPosition)
    }
}
