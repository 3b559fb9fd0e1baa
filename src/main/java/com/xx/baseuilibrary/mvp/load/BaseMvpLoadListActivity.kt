/*
 * List screen built on the loading activity, where the content view is a SmartRefreshLayout around
 * a RecyclerView driven by a BaseQuickAdapter. It supplies the activity_list layout, a title bar
 * with a back button and an optional right text or icon, pull-to-refresh that calls
 * loadData(true), and optional load-more that calls loadData(false). loadData keeps mPage in step
 * before handing off to loadListData. setData then appends or replaces adapter data depending on
 * whether a load-more is in progress.
 */
package com.xx.baseuilibrary.mvp.load

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xx.baseuilibrary.R
import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

abstract class BaseMvpLoadListActivity<D,M,V : BaseMvpLoadView<List<D>>,P : BaseMvpPresenter<M,V>> : BaseMvpLoadActivity<SmartRefreshLayout,List<D>,M,V,P>() {
    protected open fun onRightTextClick() {}
     /**
      * 1-based page number: reset to 1 on refresh, incremented before each load-more, and
      * decremented when a load-more fails.
      */
     var mPage = 1


    abstract fun createAdapter(): BaseQuickAdapter<D, BaseViewHolder>

    abstract fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager
    /**
     * Built by createAdapter on first access, which happens in initView when it is bound to the
     * RecyclerView.
     */
    protected val mAdapter: BaseQuickAdapter<D, BaseViewHolder> by lazy { createAdapter() }
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_list
    }

    protected fun setTitle(title :String){
        findViewById<TextView>(R.id.tv_tab_title).text=title
    }
    protected fun setTextRightText(rightText :String){
        findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text=rightText
    }

    /**
     * icon is a drawable resource id placed to the left of the text. The view is made visible
     * first because it may start hidden.
     */
    protected fun setTextRightIcon(icon :Int){
        findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0)
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }

            })
        // Relies on initData having already set mContentView to the SmartRefreshLayout; otherwise
        // the !! throws.
        mContentView!!.setOnRefreshListener {
            loadData(true)
        }
    }

    override fun initView() {
        super.initView()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = getRecyclerViewLayoutManager()

        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.setEmptyView(getEmptyView());

        // The load-more listener is registered only when the subclass opts in, so without it
        // loadData(false) never fires from scrolling.
        if (openLoadMore()) {
            mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadData(false)
                }
            })
        }
    }

    open fun getEmptyView(): Int {
        return R.layout.view_empty_normal
    }
    /**
     * Example: mPage is 2, load-more bumps it to 3, and the request fails. This sets it back to 2
     * and marks the footer as failed, so the next load-more asks for page 3 again.
     */
    override fun loadDataFailure() {
        super.loadDataFailure()
        mPage--
        mAdapter.loadMoreFail()
    }
    abstract fun openLoadMore(): Boolean

    /**
     * The page is updated before loadListData runs, so subclasses read mPage as the page to
     * request.
     */
    override fun loadData(refresh: Boolean) {
        if (refresh) {
            mPage = 1
        } else {
            mPage++
        }
        this.loadListData(refresh)
    }

    abstract fun loadListData(isRefresh: Boolean)


    override fun setData(data: List<D>?) {
        // isLoading separates an in-flight load-more from a refresh. Load-more appends and ends
        // the footer's loading state. Otherwise the list is replaced and the pull-to-refresh
        // animation is stopped.
        if (mAdapter.isLoading) {
            mAdapter.addData(data!!)
            mAdapter.loadMoreComplete()
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.setNewData(data)
            findViewById<SmartRefreshLayout>(R.id.view_content).finishRefresh()
        }
        // A null or empty page means there is no more data, so the footer switches to its end
        // state. This also happens after a refresh that returns nothing.
        if (data == null || data.isEmpty()) {
            mAdapter.loadMoreEnd()
        }
        showContent()
    }


}
