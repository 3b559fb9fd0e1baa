/*
 * Shows a paged list of weekly reports, lets the user mark them read one at a time or all at once,
 * and opens a report's PDF in a web view. The base list activity asks for each page through
 * loadListData, passing mPage and pageSize to the presenter. The presenter's results come back
 * through allRedResult and emptyDataResult. mPosition carries the clicked row from the item click
 * handler to allRedResult.
 */
package com.misaria.g08android.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.WeeklyAdapter1
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.WeeklyPresenter
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.setWidthHeight

class WeeklyActivity : BaseMvpLoadListActivity<WeeklyListEntity, JianKangContracts.WeeklyModel, JianKangContracts.WeeklyView, JianKangContracts.WeeklyPresenter>(),
    JianKangContracts.WeeklyView {
    override fun createPresenter(): JianKangContracts.WeeklyPresenter {
        return WeeklyPresenter()
    }

    /**
     * Number of reports requested per page; it is sent together with the base class's mPage on
     * every load.
     */
    private var pageSize = 10
    /**
     * Index of the last unread row that was clicked; allRedResult updates only this row when isOk
     * is false, and a newer click overwrites it.
     */
    private var mPosition: Int = 0
    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun createAdapter(): BaseQuickAdapter<WeeklyListEntity, BaseViewHolder> {
        val weeklyAdapter = WeeklyAdapter1()
        weeklyAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as WeeklyListEntity

            val id = item.id

            // Only unread items send a mark-read request, so reopening a report that is already
            // read sends nothing.
            if (!item.isReadStatus) {
                mPosition = position
                presenter.allRed(id)
            }
            // A null or empty pdf shows a toast instead of opening the viewer.
            val pdf = item.pdf
            if (!TextUtils.isEmpty(pdf)) {
                val beginTime = item.beginTime
                val endTime = item.endTime
                // keep only the date part before the "T"
                val startIndex = beginTime.indexOf("T")
                val beginTime1 = beginTime.substring(0, startIndex)
                val startIndex1 = endTime.indexOf("T")
                val endTime1 = endTime.substring(0, startIndex1)
                // The serial number and the date range go to the viewer as the "text" extra, and
                // the pdf goes as "content".
                val text = "序列号：" + item.serialNumber + "\n" + "日期：" + beginTime1 + "至" + endTime1
                val intent = Intent(mContext, WeeklyWebViewActivity::class.java)
                intent.putExtra("title", "周报")
                intent.putExtra("content", pdf)
                intent.putExtra("text", text)
                startActivity(intent)
            } else {
                showToast("未生成周报PDF文件", 1)
            }
        }
        return weeklyAdapter

    }

    override fun loadListData(isRefresh: Boolean) {
        // The first argument is always null here; paging depends only on mPage and pageSize.
        presenter.getWeeklyList(null, mPage, pageSize, isRefresh)
    }

    override fun initView() {
        super.initView()

        val findView = findViewById<TextView>(R.id.tv_tab_title)
        findView.setText("周报总览")
        // Makes the status bar transparent with dark icons, then sizes the placeholder view to the
        // status bar height so the title row sits below it.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight()
        )
        val ivRight = findViewById<ImageView>(R.id.tv_right)
        // The mark-all button starts hidden; emptyDataResult shows it only when the list has data.
        ivRight.visibility = View.GONE

        val emptyView = layoutInflater.inflate(R.layout.view_empty_weekly, null)
        emptyView.findViewById<TextView>(R.id.tv_1).visibility = View.GONE
        emptyView.findViewById<TextView>(R.id.tv_2).visibility = View.GONE
        mAdapter.setEmptyView(emptyView)
    }

    override fun initData() {
        super.initData()
        // Sets RESULT_OK at once, so the caller gets OK even if the user leaves straight away.
        setResult(Activity.RESULT_OK)
        loadData(true)
    }

    override fun initEvent() {
        super.initEvent()
        val tvBack = findViewById<ImageView>(R.id.iv_back)
        tvBack.setOnClickListener {
            finish()
        }
        val tvRight = findViewById<ImageView>(R.id.tv_right)
        tvRight.setOnClickListener {
            // Sends allRed without an id, unlike the row click, which passes the item's id.
            presenter.allRed(null)
        }

        val tvError = findViewById<TextView>(R.id.tv_error)
        tvError.setOnClickListener {
            // Tapping the error text only hides the error layout and does not retry the load.
            val layouErro = findViewById<LinearLayout>(R.id.layou_error)
            layouErro.visibility = View.GONE
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_weekly_list
    }

    /**
     * Returning true turns on paging, so loadListData is also called for later pages.
     */
    override fun openLoadMore(): Boolean {
        return true
    }


    override fun allRedResult(isOk: Boolean) {
        setResult(Activity.RESULT_OK)

        // When isOk is true, every row is shown as read; otherwise only the row at mPosition is
        // updated.
        if (isOk) {
            (mAdapter as WeeklyAdapter1).redAll()

        } else {
            (mAdapter as WeeklyAdapter1).redItem(mPosition)
        }
    }

    override fun emptyDataResult(isEmpty: Boolean, list: List<WeeklyListEntity>?) {
        // Hides the mark-all button for an empty list and shows it otherwise.
        if (isEmpty) {
            val ivRight = findViewById<ImageView>(R.id.tv_right)
            ivRight.visibility = View.GONE
        } else {
            val ivRight = findViewById<ImageView>(R.id.tv_right)
            ivRight.visibility = View.VISIBLE
        }
    }
}
