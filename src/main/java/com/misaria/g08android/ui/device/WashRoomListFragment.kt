/*
 * Shows a paged list of washroom records for one device serial number in one of three modes,
 * chosen by the "type" argument: all records, the user's own, or records without feedback.
 * lazyLoad starts the first load through the base class, which calls loadListData. In the first
 * two modes each load also requests statistics, and that result fills the count, total-time and
 * average-time views with a seconds, minutes or hours unit. A bus event with code "Oo" only sets a
 * flag, and the next onResume reloads page 1 and clears it. Tapping a row opens that record's
 * report in a web view.
 */
package com.misaria.g08android.ui.device

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.WashRoomDeviceListAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.StatisticsEntity
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.presenter.WashRoomDeviceListPresenter
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.web.WebViewActivity
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListFragment
import kotlinx.android.synthetic.main.fragment_wc_list.*

import rx.functions.Action1

/**
 * 描述：如厕记录列表页面Fragment   包含所有的如厕记录 、我的如厕记录
 */
class WashRoomListFragment: BaseMvpLoadListFragment<WashRoomEntity, G08Contracts.WashRoomDeviceListModel,
    G08Contracts.WashRoomDeviceListView, G08Contracts.WashRoomDeviceListPresenter>(), G08Contracts.WashRoomDeviceListView{

    companion object {
        const val TYPE_ALL  = 0  //记录类型  全部
        const val TYPE_MINE = 1  //我的
        const val TYPE_NO_FB = 2 //未评价

        /**
         * Both values go into arguments so the getters below can read them back. The getters
         * assert arguments are present, so instances should come from here.
         */
        fun getInstance(type:Int,serialNumber:String):WashRoomListFragment{
            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putString("serialNumber",serialNumber)
            val fragment = WashRoomListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read from arguments on every access. Throws if the fragment was created without arguments.
     */
    private val mType:Int
        get() = arguments!!.getInt("type")

    /**
     * Nullable, but every load call asserts non-null, so a missing serial number fails at load
     * time rather than here.
     */
    private val mSerialNumber:String?
        get() = arguments!!.getString("serialNumber")

    /**
     * Sent with every list request, including the reload in onResume.
     */
    private val pageSize = 15

    override fun createPresenter(): G08Contracts.WashRoomDeviceListPresenter {
        return WashRoomDeviceListPresenter()
    }

    override fun getEmptyView(): Int =
        R.layout.view_empty_normal

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun createAdapter(): BaseQuickAdapter<WashRoomEntity, BaseViewHolder> {
        val washRoomDeviceListAdapter = WashRoomDeviceListAdapter()
        washRoomDeviceListAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as WashRoomEntity
            // The report URL is built from the tapped item's rawDataId under "report/".
            val url = WebKey.getWebUrl("report/" + item.rawDataId)
            WebViewActivity.start(mContext, "如厕记录", url)

        }
        return washRoomDeviceListAdapter
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_wc_list
    }

    override fun lazyLoad() {
        loadData(true)
    }

    override fun loadListData(isRefresh:Boolean) {
        when(mType) {
            TYPE_ALL -> {
                //全部记录
                presenter.getAllWashroomList(mSerialNumber!!,mPage,pageSize,isRefresh)
                // Statistics are requested with every page load, load-more pages included. The
                // no-feedback mode requests none, which matches initData hiding those views.
                presenter.getStatistics(mSerialNumber!!,"all")
            }
            TYPE_MINE-> {
                //是否只查询我的如厕记录
                presenter.getMineWashroomList(mSerialNumber!!,mPage,pageSize,isRefresh)
                presenter.getStatistics(mSerialNumber!!,"mine")
            }
            TYPE_NO_FB ->
                //未评价
                presenter.getFeedBackWashroomList(mSerialNumber!!,mPage,pageSize,isRefresh)

        }

    }

    /**
     * Example of the total-time branches: 0 shows "0 秒钟"; 45 shows 45 秒钟; 150 becomes 150 / 60.0 =
     * 2.5 in 分钟.
     */
    override fun getStatisticsResult(entity: StatisticsEntity) {
        tv_all_nub.text = entity.count.toString()
        var unit = "秒钟"
        entity.seconds.let {
            when {
                it == 0 -> {
                    tv_all_time.text = "0"
                    tv_unit.text = unit
                }

                // < 1分钟
                it < 60 -> {
                    unit = "秒钟"
                    tv_all_time.text = it.toString()
                    tv_unit.text = unit
                }
                // > 1分钟 < 1小时
                it in 60..3599 -> {
                    unit = "分钟"
                    tv_all_time.text = FormatUtil.double2String(it / 60.0,1)
                    tv_unit.text = unit
                }
                else -> {
                    unit = "小时"
                    // Integer division by 60 comes first and drops leftover seconds: 7265 becomes
                    // 121 minutes, and 121 / 60.0 is about 2.02 hours.
                    val time = (it / 60).toDouble() / 60
                    tv_all_time.text = FormatUtil.double2String(time,1)
                    tv_unit.text = unit
                }
            }

            //-----average----
            if(entity.count == 0 && entity.seconds == 0){
                //零 单位显示秒钟
                tv_min.text = "0"
                tv_unit0.text = "秒钟"
            }else{
                //平均时长（秒）
                val min = FormatUtil.double2String(it / entity.count.toDouble(),1)
                // The average is formatted and then parsed back, so the unit thresholds below
                // compare the formatted value. Example: 300 seconds over 4 uses gives 75.0, which
                // falls in the minutes branch and shows 1.25 before formatting.
                val minutes = min.toDouble()

                when{
                    // < 1分钟
                    minutes < 60 -> {
                        //单位显示秒钟
                        tv_min.text = min
                        tv_unit0.text = "秒钟"
                    }
                    // > 1分钟 < 1小时
                    minutes in 60.0..3599.0 -> {
                        //单位显示分钟
                        tv_min.text = FormatUtil.double2String(minutes / 60,1)
                        tv_unit0.text = "分钟"
                    }
                    else -> {
                        // An average at or above 3600 seconds is divided by 3600 to get hours.
                        val newMinutes = (minutes / 60) / 60
                        //单位显示小时
                        tv_min.text = FormatUtil.double2String(newMinutes,1)
                        tv_unit0.text = "小时"
                    }

                }
            }

        }

    }

    /**
     * Enables load-more, so the base list asks for further pages.
     */
    override fun openLoadMore(): Boolean {
        return true
    }

    /*--------接收数据更新通知事件----------*/
    private var isRefresh:Boolean = false
    /**
     * Subscribes to the bus before the base view setup runs.
     */
    override fun initView(view: View) {
        //初始化接收事件
        initBus()
        super.initView(view)
    }

    /**
     * The no-feedback mode never requests statistics, so both statistic layouts are hidden.
     */
    override fun initData() {
        if (mType == TYPE_NO_FB){
            //隐藏统计数据
            layou1.visibility = View.GONE
            layou2.visibility = View.GONE
        }
    }

    /**
     * The subscription is registered under mContext. onDestroy releases it with the same key.
     */
    private fun initBus(){
        Bus.observe<PostEventBus>()
            .subscribe(object : Action1<PostEventBus> {
                override fun call(t: PostEventBus) {
                    // Only code "Oo" matters, and it only marks the data stale. The reload waits
                    // for onResume.
                    if(t.busCode == "Oo"){
                        //更新数据
                        isRefresh = true
                    }
                }
            })
            .registerInBus(mContext)
    }

    override fun onResume() {
        super.onResume()
        if(isRefresh){
            //刷新 数据
            when(mType){
                TYPE_ALL -> {
                    // Page 1 with refresh true replaces the whole list rather than loading mPage.
                    presenter.getAllWashroomList(mSerialNumber!!,1,pageSize,true)
                    presenter.getStatistics(mSerialNumber!!,"all")
                }
                TYPE_MINE ->{
                    presenter.getMineWashroomList(mSerialNumber!!,1,pageSize,true)
                    presenter.getStatistics(mSerialNumber!!,"mine" )
                }
                TYPE_NO_FB -> {
                    presenter.getFeedBackWashroomList(mSerialNumber!!,1,pageSize,true)
                }
            }
            // Cleared after the reload so later resumes do not reload again without a new event.
            isRefresh = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every subscription registered under mContext, including the one from initBus.
        Bus.unregister(mContext)
    }

}
