/*
 * Base fragment that shows a paged list in a RecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh calls loadData(true), which resets mPage to 1. When openLoadMore() is true, the
 * adapter's load-more callback calls loadData(false), which advances mPage. Both paths then hand
 * off to the subclass's loadListData. Results come back through setData, which appends during a
 * load-more and replaces the list otherwise; failures come back through loadDataFailure, which
 * steps mPage back.
 */
package com.xx.baseuilibrary.mvp.load

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.xx.baseuilibrary.R
import com.xx.baseuilibrary.lazy.BaseMvpLoadLazyFragment
import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

abstract class BaseMvpLoadListFragment<D, M : Any, V : BaseMvpLoadView<List<D>>, P : BaseMvpPresenter<M, V>> :
    BaseMvpLoadLazyFragment<SmartRefreshLayout, List<D>, M, V, P>() {

    override fun getFragmentLayoutId() = R.layout.fragment_list
    /**
     * Built on first access, which is in initView here, so createAdapter runs once per fragment
     * instance.
     */
    protected val mAdapter by lazy { createAdapter() }
    /**
     * The page is 1-based, and loadData moves it before loadListData runs, so the subclass sees
     * the page it should fetch.
     */
    protected var mPage = 1

    protected fun getRefreshView(): RefreshLayout {
        return requireView().findViewById<SmartRefreshLayout>(R.id.view_content)
    }

    override fun initEvent(view: View) {
        // mContentView must be set by the time initEvent runs, or the !! throws.
        mContentView!!.setOnRefreshListener {
            loadData(true)
        }
    }


    override fun initView(view: View) {
        super.initView(view)
        val recyclerView = this.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = getRecyclerViewLayoutManager()
        // The adapter is bound to the RecyclerView first because setEmptyView(layoutId) inflates
        // against it.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(getEmptyView())
        // Without this listener the adapter never enters its loading state, so setData always
        // replaces the list.
        if (openLoadMore()) {
            mAdapter.setOnLoadMoreListener({ loadData(false) })
        }
    }


    abstract fun createAdapter(): BaseQuickAdapter<D, BaseViewHolder>

    abstract fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager


    open fun getEmptyView(): Int {
        return R.layout.view_empty_normal;
    }


    abstract fun openLoadMore(): Boolean

    override fun loadDataFailure() {
        super.loadDataFailure()
        // Example: a load-more for page 3 fails, so mPage goes from 3 to 2 and the next
        // loadData(false) asks for page 3 again.
        mPage--
        mAdapter.loadMoreFail()
    }

    fun scrollTotoTop() {
        toTop()
    }

    override fun toTop() {
        if (mAdapter.itemCount != 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        }
    }

    abstract fun loadListData(isRefresh: Boolean)

    override fun loadData(refresh: Boolean) {
        if (refresh) {
            mPage = 1
        } else {
            mPage++
        }
        loadListData(refresh)
    }


    override fun setData(data: List<D>?) {
        // isLoading is true while a load-more is in progress, so this page is appended and must be
        // non-null.
        if (mAdapter.isLoading) {
            mAdapter.addData(data!!)
            mAdapter.loadMoreComplete()
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.setNewData(data)
            requireView().findViewById<SmartRefreshLayout>(R.id.view_content).finishRefresh()
        }
        // An empty or null page marks the end. Example: page 4 returns [] and loadMoreEnd stops
        // further load-more triggers.
        if (data == null || data.isEmpty()) {
            mAdapter.loadMoreEnd()
        }
        showContent()
    }

}
