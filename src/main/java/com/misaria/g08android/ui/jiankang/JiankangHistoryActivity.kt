/*
 * Shows a paged list of history records for one user and one sensor type, both read from the
 * launching Intent. The base list activity holds the page index mPage; loadListData passes it to
 * the presenter's getHistory with a fixed page size of 15, and JianKangHistoryAdapter renders each
 * JianKangHistoryEntity. initData must store the extras before it calls loadData(true), because
 * loadListData force-unwraps both. The sensor type also sets the column header text and, for some
 * types, the tab title, and emptyDataResult hides that header row when there are no records.
 */
package com.misaria.g08android.ui.jiankang

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.JianKangHistoryAdapter
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangHistoryPresenter
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_jiankang_list_history.*

class JiankangHistoryActivity: BaseMvpLoadListActivity<JianKangHistoryEntity, JianKangContracts.JianKangHistoryModel, JianKangContracts.JianKangHistoryView,JianKangContracts.JianKangHistoryPresenter>(),
    JianKangContracts.JianKangHistoryView {
    private var sensor_type: String? = null
    private var userId: String? = null
    // Records asked for on every page request; only the page index changes between calls.
    private var pageSize:Int = 15

    override fun createPresenter(): JianKangContracts.JianKangHistoryPresenter {
        return JianKangHistoryPresenter()
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager =LinearLayoutManager(mContext)

    override fun createAdapter(): BaseQuickAdapter<JianKangHistoryEntity, BaseViewHolder> {
        return JianKangHistoryAdapter()
    }

    override fun loadListData(isRefresh: Boolean) {
        // Both ids use !!, so this may run only after initData has read them from the Intent.
        presenter.getHistory(sensor_type!!, userId!!, mPage, pageSize , isRefresh)
    }

    override fun openLoadMore(): Boolean=true
    override fun getActivityLayoutId(): Int= R.layout.activity_jiankang_list_history


    override fun initView() {
        super.initView()
        // Default tab title; the "18" and "21" branches in initData replace it.
        tv_tab_title.text = "历史记录"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        // Sizes the spacer to the status bar height so the layout leaves room under the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        super.initData()
        userId = intent.getStringExtra("userId")
        sensor_type = intent.getStringExtra("sensor_type")
        // A sensor_type missing from this list, or null, leaves tv_title unchanged and keeps the
        // tab title set in initView.
        when (sensor_type) {
            "resp_rate" -> {
                tv_title.text = "呼吸率(bpm)"
            }
            "17" -> {
                tv_title.text = "心率(bpm)"
            }
            "18" -> {
                tv_tab_title.text = "血压"
                tv_title.text = "高压/低压(mmHg)"
            }
            "43" -> {
                tv_title.text = "心电图"
            }
            "44" -> {
                tv_title.text = "腿温(℃)"
            }
            "21" -> {
                tv_tab_title.text = "血糖"
                tv_title.text = "血糖(mmol/L)"
            }
            "22" -> {
                tv_title.text = "血氧(%)"
            }
            "23" -> {
                tv_title.text = "体温(℃)"
            }
        }
        // Called last so the first request already has both ids; true marks it as a refresh.
        loadData(true)
    }

    override fun initEvent() {
        super.initEvent()
        iv_back.setOnClickListener {
            finish()
        }
    }
    override fun emptyDataResult(isEmpty: Boolean) {
        // When empty, the header row is hidden so it does not sit above the view from
        // getEmptyView.
        layou_title.visibility = if (isEmpty){
            View.GONE
        }else{
            View.VISIBLE
        }
    }
    override fun getEmptyView(): Int=R.layout.view_empty_dd
}
