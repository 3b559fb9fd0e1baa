/*
 * Shows a paged list of history entries for one user and sensor type, and opens an image screen
 * for the entry the user taps. initData reads the userId and sensor_type extras and then starts
 * the first load. The base list activity then calls loadListData, which asks the presenter for one
 * page of pageSize rows at the base-class page index mPage. A tap sends the entry's batchId,
 * together with the same userId, to LookECGImageActivity.
 */
package com.misaria.g08android.ui.jiankang

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.ECGHistoryAdapter
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangHistoryPresenter
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.setWidthHeight

class ECGHistoryActivity :BaseMvpLoadListActivity<JianKangHistoryEntity,
        JianKangContracts.JianKangHistoryModel,
        JianKangContracts.JianKangHistoryView,
        JianKangContracts.JianKangHistoryPresenter>(), JianKangContracts.JianKangHistoryView{


    override fun createPresenter(): JianKangContracts.JianKangHistoryPresenter =JianKangHistoryPresenter()

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager =LinearLayoutManager(getMContext())

    /**
     * The click handler casts the tapped row back to JianKangHistoryEntity. It reads userId at
     * click time, so the value passed is the one set in initData, and isHide is always true from
     * this screen.
     */
    override fun createAdapter(): BaseQuickAdapter<JianKangHistoryEntity, BaseViewHolder> =ECGHistoryAdapter().apply {
        setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
               val entity:JianKangHistoryEntity = adapter.getItem(i) as JianKangHistoryEntity
               val intent = Intent(getMContext(),LookECGImageActivity::class.java)
                intent.putExtra("userId",userId)
                intent.putExtra("batchId",entity.batchId)
                intent.putExtra("isHide",true)
                startActivity(intent)
            }

        })

    }

    override fun openLoadMore(): Boolean =true

    override fun loadListData(isRefresh: Boolean) {
        // Both extras are forced non-null, so a missing userId or sensor_type in the launching
        // Intent throws a NullPointerException here. isRefresh is passed straight through to the
        // presenter.
        getPresenter().getHistory(sensor_type!!,userId!!,mPage,pageSize,isRefresh)
    }

    /**
     * This is left empty on purpose: the empty state is shown by the layout from getEmptyView.
     */
    override fun emptyDataResult(isEmpty: Boolean) { }

    override fun getEmptyView(): Int =R.layout.view_empty_dd

    override fun getActivityLayoutId(): Int = R.layout.activity_msg_list


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text ="历史记录"
        // A color of 0 is fully transparent, so the page draws behind the status bar.
        BarUtils.setStatusBarColor(this,0)
        BarUtils.setStatusBarLightMode(this,true)
        // The placeholder view keeps its current width and takes the status bar's height, so
        // content starts below the transparent bar.
        this.findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
    }


    /**
     * This is the number of entries requested per page.
     */
    private var pageSize = 15
    private var userId: String? =null
    private var sensor_type:String? =null
    /**
     * The extras must be assigned before loadData(true), because loadListData dereferences them
     * with !!.
     */
    override fun initData() {
        super.initData()
        userId =intent.getStringExtra("userId")
        sensor_type =intent.getStringExtra("sensor_type")
        loadData(true)

    }

    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }



}
