package com.misaria.g08android.ui.mine

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.WeeklyAdapter
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.WeeklyListPresenter
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.WeeklyTypeDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.setWidthHeight
import java.util.Calendar

/**
 * 周报列表页面
 */
class WeeklyListActivity : BaseMvpLoadListActivity<WeeklyListEntity, JianKangContracts.WeeklyListModel, JianKangContracts.WeeklyListView, JianKangContracts.WeeklyListPresenter>(), JianKangContracts.WeeklyListView {

    private var isRefresh = false

    private var unRedCount = 0

    var userID: String? = null
    var weeklyTypeList: List<WeeklyTypeEntity>? = null

    private var weekOfYear = 0

    var pageSize = 10

    override fun createPresenter(): JianKangContracts.WeeklyListPresenter {
        return WeeklyListPresenter()
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun createAdapter(): BaseQuickAdapter<WeeklyListEntity, BaseViewHolder> {
        return WeeklyAdapter {
            val id = it.id
            setResult(Activity.RESULT_OK)
            isRefresh = true
            val webUrl = WebKey.getWebUrl("weekly/$id")
            WebViewActivity.start(mContext, "周报详情", webUrl)
        }
    }

    override fun loadListData(isRefresh: Boolean) {
        presenter.getWeeklyList(userID, mPage, pageSize, isRefresh)
    }

    override fun initView() {
        super.initView()
        val tv_title = findViewById<TextView>(R.id.tv_tab_title)
        tv_title.text = "周报总览"

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())


        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_tobelow), null)

        val tv_right = findViewById<ImageView>(R.id.tv_right)
        tv_right.visibility = View.GONE

        val emptyView = layoutInflater.inflate(R.layout.view_empty_weekly, null)
        mAdapter.emptyView = emptyView

        val calendar = Calendar.getInstance()

        weekOfYear = calendar[Calendar.WEEK_OF_YEAR]

    }

    override fun initData() {
        super.initData()
        loadData(true)
        presenter.getWeeklyType()

    }

    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.tv_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.allRed(userID)
            }
        })

        findViewById<TextView>(R.id.tv_tab_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val drawables = findViewById<TextView>(R.id.tv_tab_title).compoundDrawables
                if (drawables[0] != null) {
                    findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.shape_red), null, resources.getDrawable(R.mipmap.ic_totop), null)
                } else {
                    findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_totop), null)
                }
                if (weeklyTypeList != null) {
                    WeeklyTypeDialog(mContext, userID, SizeUtils.dp2px(50f), weeklyTypeList!!, {
                        if (null == it) {
                            // dialog dismissed without a selection: restore the unread marker
                            val showTitleItem = getShowTitleItem()
                            showTitleItem?.let {
                                if (showTitleItem.unread > 0) {
                                    findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.shape_red), null, resources.getDrawable(R.mipmap.ic_tobelow), null)
                                } else {
                                    findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_tobelow), null)
                                }
                            }

                            return@WeeklyTypeDialog
                        }
                        if (it.name == "周报总览") {
                            findViewById<TextView>(R.id.tv_tab_title).text = it.name
                        } else {
                            if (it.id == SpConstant.userID) {
                                findViewById<TextView>(R.id.tv_tab_title).text = "我的周报"
                            } else {
                                findViewById<TextView>(R.id.tv_tab_title).text = it.name + "的周报"
                            }
                        }
                        val unRead = it.unread
                        userID = it.id
                        mPage = 1
                        presenter.getWeeklyList(userID, mPage, pageSize, true)
                        if (unRead > 0) {
                            findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.shape_red), null, resources.getDrawable(R.mipmap.ic_tobelow), null)
                        } else {
                            findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_tobelow), null)
                        }
                    }).show()
                }
            }

        })

        findViewById<TextView>(R.id.tv_error).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.layou_error).visibility = View.GONE
            }
        })

    }

    override fun allRedResult(isOk: Boolean) {
        if (isOk) {
            this.setResult(Activity.RESULT_OK)
            presenter.getWeeklyType()
            findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_tobelow), null)
            (mAdapter as WeeklyAdapter).redAll()
        }
    }

    override fun getWeeklyTypeResult(list: List<WeeklyTypeEntity>) {
        weeklyTypeList = setMyData(list)
        val showTitleItem = getShowTitleItem()
        showTitleItem?.let {
            if (showTitleItem.unread > 0) {
                findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.shape_red), null, resources.getDrawable(R.mipmap.ic_tobelow), null)
            } else {
                findViewById<TextView>(R.id.tv_tab_title).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.ic_tobelow), null)
            }
        }

    }

    private fun getShowTitleItem(): WeeklyTypeEntity? {
        if (weeklyTypeList != null && weeklyTypeList!!.isNotEmpty()) {
            weeklyTypeList!!.forEach {
                if (it.id == userID) {
                    return it
                }
            }
        }
        return null
    }

    private fun setMyData(lists: List<WeeklyTypeEntity>): List<WeeklyTypeEntity> {
        unRedCount = isUnred(lists)

        val list = arrayListOf<WeeklyTypeEntity>()
        list.addAll(lists)
        list.add(0, WeeklyTypeEntity(null, "周报总览", unRedCount))
        return list
    }

    private fun isUnred(list: List<WeeklyTypeEntity>): Int {
        var count = 0
        list.forEach {
            if (it.unread > 0) {
                count++
            }
        }
        return count
    }

    override fun emptyDataResult(isEmpty: Boolean, list: List<WeeklyListEntity>?) {

        if (isEmpty) {
            findViewById<ImageView>(R.id.tv_right).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layou_error).visibility = View.GONE
        } else {
            if (null == userID) {
                findViewById<LinearLayout>(R.id.layou_error).visibility = View.GONE
            } else {
                if (list != null && list.isNotEmpty()) {
                    if (weekOfYear - list[0].week == 1) {
                        findViewById<LinearLayout>(R.id.layou_error).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.layou_error).visibility = View.VISIBLE
                    }

                }
            }
            findViewById<ImageView>(R.id.tv_right).visibility = View.VISIBLE
        }

    }

    override fun onResume() {
        super.onResume()
        //详情页有已读操作
        if (isRefresh) {
            presenter.getWeeklyType()
            isRefresh = false
        }
    }


    override fun getActivityLayoutId(): Int {
        return R.layout.activity_weekly_list
    }

    override fun openLoadMore(): Boolean {
        return true
    }


}
