/*
 * Shows a paged, pull-to-refresh list of all washroom records. loadListData requests page mPage of
 * pageSize rows from the presenter. Tapping a record opens its report web page, clears the
 * first-view flag and dismisses the hint dialog. A bus event with code "Oo" or "Ii" only sets
 * isRefresh, and the next onResume reloads page 1. refreshNub shows how many new rows arrived for
 * two seconds and rechecks whether the first-time hint dialog should appear.
 */
package com.misaria.g08android.ui.wc

import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.WashRoomListAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.WashRoomListPresenter
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.WcDataHintDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.sp.SpConstant
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListFragment

class AllListFragment : BaseMvpLoadListFragment<WashRoomEntity, G08Contracts.WashRoomListModel, G08Contracts.WashRoomListView, G08Contracts.WashRoomListPresenter>(), G08Contracts.WashRoomListView {

    /**
     * Number of rows requested per page, sent together with mPage.
     */
    private var pageSize: Int = 10//每页条数
    private var headerView: ClassicsHeader? = null
    /**
     * Set by the bus listener and cleared in onResume, so several events before a resume cause
     * only one reload.
     */
    private var isRefresh: Boolean = false
    /**
     * Created on first need in showPopupWindow and reused after that; dismissed on item click,
     * when the show conditions fail, and in onDestroy.
     */
    private var hintDialog: WcDataHintDialog?=null
    /**
     * Set from outside through setShow; it must be true for the hint dialog to appear.
     */
    private var isShow: Boolean = true
    /**
     * Set from outside through setSelsect; it is another gate on the hint dialog.
     */
    private var isSelect: Boolean = true

    override fun getEmptyView(): Int {
        return R.layout.view_empty_wc
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_wc_my
    }

    override fun createPresenter(): G08Contracts.WashRoomListPresenter {
        return WashRoomListPresenter()
    }

    override fun openLoadMore(): Boolean {
        return true
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(getMContext())
    }

    override fun createAdapter(): BaseQuickAdapter<WashRoomEntity, BaseViewHolder> {
        return WashRoomListAdapter().apply {

            setOnItemClickListener { adapter, view, position ->
                val washRoomEntity = adapter.getItem(position) as WashRoomEntity
                // For example, rawDataId 42 gives the path "report/42", which WebKey.getWebUrl
                // turns into the page URL.
                val webUrl = WebKey.getWebUrl("report/${washRoomEntity.rawDataId}")
                WebViewActivity.start(getMContext(), "如厕记录", webUrl)
                // Clearing this flag stops showPopupWindow from showing the hint again once a
                // report has been opened.
                SpConstant.isFistWCData = false
                hintDialog?.dismiss()
                MANServiceUtils.send("1_report_view",0, "Main", null)
            }
        }
    }

    override fun lazyLoad() {
        loadData(true)
    }

    override fun loadListData(isRefresh: Boolean) {
        getPresenter().getAllWashroomList(mPage, pageSize, isRefresh)
    }

    override fun initView(view: View) {
        // The subscription stays active until onDestroy unregisters this fragment from Bus.
        initBus()//监听刷新列表
        super.initView(view)
        headerView = mContentView?.findViewById(com.en.libcommon.R.id.header)
        // A finish duration of 0 lets the header close immediately after a refresh ends.
        headerView?.setFinishDuration(0)
        // The layout must contain the header view, because headerView!! throws if the lookup
        // returned null.
        mContentView?.setRefreshHeader(headerView!!)
    }

    override fun initData() {
        // Clears the new-data flag before the parent is asked to update its top notice.
        SpConstant.isNewDataALL = false
        refreshWCNotify()
    }

    private fun refreshWCNotify() {
            (getParentFragment() as WashroomMainFragment).showTopNotify()
    }

    override fun refreshNub(nub: String?) {
        showPopupWindow(true)
        // For example, "5" shows "刷新出5条数据" and hides it after 2000 ms; null and "0" leave the
        // label unchanged.
        if (nub != null&&nub!="0") {
            getView()?.findViewById<TextView>(R.id.tv_update_nub)?.text = "刷新出${nub}条数据"
            (getView()?.findViewById<TextView>(R.id.tv_update_nub))?.visibility = View.VISIBLE
            Handler().postDelayed({
                 getView()?.findViewById<TextView>(R.id.tv_update_nub)?.visibility = View.GONE
            }, 2000)
        }

    }

    fun setShow(isshow :Boolean){
        isShow = isshow
    }
    fun setSelsect(select :Boolean){
        isSelect = select
    }

    //显示popup
    fun showPopupWindow(isshow: Boolean){
        // The dialog shows only when all five conditions hold: the first-view flag is set, the
        // list has rows, isShow is true, the fragment is visible and isSelect is true. Otherwise,
        // or when isshow is false, any open dialog is dismissed.
        if (isshow) {
            if (SpConstant.isFistWCData && mAdapter.getData().size > 0&&isShow&&isVisible&&isSelect) {
                if (hintDialog!= null ) {
                    if (hintDialog?.isShowing == false) {
                        hintDialog?.show()
                    }
                }else{
                    // The second argument is 105 dp converted to pixels for the current screen
                    // density.
                    hintDialog = WcDataHintDialog(getMContext(),  SizeUtils.dp2px(105f))
                    hintDialog?.show()
                }
            } else {
                hintDialog?.dismiss()
            }
        }else{
            hintDialog?.dismiss()
        }
    }

    /**
     * 监听广播
     */
    private fun initBus() {
        Bus.observe<PostEventBus>().subscribe { t ->
            if (t.busCode == "Oo" || t.busCode == "Ii") {
                isRefresh = true
            }
        }.registerInBus(this)
    }

    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            // Resetting to page 1 makes the refresh rebuild the list from the start.
            mPage = 1
            presenter.getAllWashroomList(mPage, pageSize, true)
            isRefresh = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it does not outlive the fragment, then removes this fragment's
        // bus subscriptions.
        hintDialog?.dismiss()
        Bus.unregister(this)
    }

}
