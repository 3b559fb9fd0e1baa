/*
 * Shows the user's own washroom records as a paged, pull-to-refresh list, with loading and paging
 * driven by the inherited list base class and the requests sent through WashRoomListPresenter. The
 * class supplies the adapter, layout manager and empty view, and each load asks the presenter for
 * the inherited mPage with pageSize items. A bus subscriber only sets isRefresh, and onResume uses
 * that flag to reload page one. When the fragment becomes visible while SpConstant.isNewDataMine
 * is set, it clears the flag and asks the parent WashroomMainFragment to show its notification.
 */
package com.misaria.g08android.ui.wc

import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.WashRoomListAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.WashRoomListPresenter
import com.misaria.g08android.web.WebViewActivity
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.sp.SpConstant
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListFragment

class MineListFragment : BaseMvpLoadListFragment<WashRoomEntity, G08Contracts.WashRoomListModel, G08Contracts.WashRoomListView, G08Contracts.WashRoomListPresenter>(), G08Contracts.WashRoomListView {
    /**
     * Item count per request, sent together with the inherited mPage.
     */
    private var pageSize = 10
    private var headerView: ClassicsHeader? = null
    /**
     * Set by the bus subscriber and cleared in onResume, so a matching event causes one reload on
     * the next resume.
     */
    private var isRefresh: Boolean = false

    override fun createPresenter(): G08Contracts.WashRoomListPresenter {
        return WashRoomListPresenter()
    }

    override fun lazyLoad() {
        loadData(true)
    }

    override fun loadListData(isRefresh: Boolean) {
        // The isRefresh parameter here shadows the field of the same name; only the parameter is
        // passed on.
        presenter.getMineWashroomList(mPage, pageSize, isRefresh)
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun getEmptyView(): Int {
        return R.layout.view_empty_wc
    }

    override fun openLoadMore(): Boolean {
        return true
    }

    override fun createAdapter(): BaseQuickAdapter<WashRoomEntity, BaseViewHolder> {
        val adapter = WashRoomListAdapter()
        // On item click, the web URL comes from the record's rawDataId; for example, a rawDataId
        // of 42 gives WebKey.getWebUrl("report/42"), which opens in WebViewActivity with the title
        // text shown below.
        adapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                    val entity: WashRoomEntity = adapter.getItem(position) as WashRoomEntity
                    val url = WebKey.getWebUrl("report/" + entity.rawDataId)
                    WebViewActivity.start(mContext, "如厕记录", url)
                }
        return adapter
    }

    override fun initView(view: View) {
        initBus()

        // The header lookup runs after super.initView because it searches mContentView;
        // headerView!! throws if no view with that header id is found.
        super.initView(view)
        initHeaderView()
        mContentView?.setRefreshHeader(headerView!!)
    }

    /**
     * 初始化HeaderView
     */
    private fun initHeaderView() {
        headerView = mContentView?.findViewById(com.en.libcommon.R.id.header)
        // The header shows its finished state for 0 ms once a refresh completes.
        headerView?.setFinishDuration(0)
    }

    override fun refreshNub(nub: String?) {
        // Null or "0" does nothing; for example, "5" fills the banner with 5 and shows it, and a
        // Handler hides it 2000 ms later, doing nothing if the view is gone by then.
        if (nub != null && nub != "0") {
            view!!.findViewById<TextView>(R.id.tv_update_nub).text = "刷新出${nub}条数据"
            view!!.findViewById<TextView>(R.id.tv_update_nub).visibility = View.VISIBLE
            Handler().postDelayed({
                view?.findViewById<TextView>(R.id.tv_update_nub)?.visibility = View.GONE
            }, 2000)
        }
    }

    private fun initBus() {
        // Only PostEventBus events with busCode "Oo" or "Ii" mark the list for reload, and all
        // other codes are ignored; registerInBus(this) ties the subscription to
        // Bus.unregister(this) in onDestroy.
        val subscription = Bus.observe<PostEventBus>().subscribe { ev ->
            if (ev.busCode == "Oo" || ev.busCode == "Ii") {
                this@MineListFragment.isRefresh = true
            }
        }
        subscription.registerInBus(this)
    }

    //Fragment视图切换时会被调用
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The flag is cleared before notifying, so each new-data signal notifies once, and
            // only when the fragment becomes visible.
            if (SpConstant.isNewDataMine) {
                SpConstant.isNewDataMine = false
                refreshWCNotify()
            }
        }
    }

    private fun refreshWCNotify() {
        (parentFragment as WashroomMainFragment).showTopNotify()
    }

    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            // The reload restarts at page 1 as a refresh, then clears the flag.
            mPage = 1
            presenter.getMineWashroomList(mPage, pageSize, true)
            isRefresh = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    override fun getFragmentLayoutId() = R.layout.fragment_wc_my

    override fun initData() {
    }
}
