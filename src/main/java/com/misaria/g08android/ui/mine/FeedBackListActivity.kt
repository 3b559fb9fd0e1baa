/*
 * Shows a paged list of FAQ entries for one category, chosen by the "type" and "name" extras of
 * the starting intent, and opens the detail screen for a tapped entry. The base list activity
 * drives paging through loadListData, which asks the presenter for page mPage. When type is
 * "android", a second, horizontal list of products is also shown and is filled by getProductResult
 * after initData requests it. Tapping a product restarts this same activity with a
 * product-specific type, so type decides both the FAQ query and the customer-service link.
 * initView must run before initData, because loading reads the type it sets.
 */
package com.misaria.g08android.ui.mine

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.FBProductAdapter
import com.misaria.g08android.adapter.FeedBackAdapter
import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.entity.ProductEntity
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.misaria.g08android.mvp.presenter.FeedBackPresenter
import com.misaria.g08android.web.WebViewActivity
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_fb_list.*

/**
 * 反馈列表
 */
class FeedBackListActivity : BaseMvpLoadListActivity<FAQ, NewsContracts.FeedBackModel, NewsContracts.FeedBackView, NewsContracts.FeedBackPresenter>()
    , NewsContracts.FeedBackView {

    override fun createPresenter(): NewsContracts.FeedBackPresenter = FeedBackPresenter()
    //每页的大小
    private var pageSize = 10//加载数据
    override fun loadListData(isRefresh: Boolean) {
        // type!! throws if the starting intent carried no "type" extra; pageSize stays 10 for
        // every page, so page 3 asks for entries 21 to 30 if mPage counts from 1.
        getPresenter().getList(type!!, mPage, pageSize, isRefresh)
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    // Each FAQ row opens FeedBackDetailsActivity with the entry id as the "id" extra; a position
    // with no item is ignored.
    override fun createAdapter(): BaseQuickAdapter<FAQ, BaseViewHolder> {
        val adapter = FeedBackAdapter()
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item != null) {
                item as FAQ
                val intent = Intent(mContext, FeedBackDetailsActivity::class.java)
                intent.putExtra("id", item.id)
                startActivity(intent)
            }
        }
        return adapter
    }

    // Adapter for the horizontal product strip, separate from the FAQ adapter the base class gets
    // from createAdapter; it is built only on first use, either on the "android" path or when
    // non-null data arrives in getProductResult.
    private val adapter: FBProductAdapter by lazy {
        FBProductAdapter()
    }

    override fun openLoadMore(): Boolean {
        return true
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_fb_list
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        //设置状态栏文字颜色
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        tv_right.visibility = View.VISIBLE
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_customer_service_1, 0)
        // The spacer view takes the status bar's height so the content starts below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        name = intent.getStringExtra("name")
        tv_tab_title.text = name
        type = intent.getStringExtra("type")
        // Only the "android" category shows the device picker; any other type hides the device
        // title, product list and hint.
        if (type == "android") {
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_data.layoutManager = layoutManager
            adapter.bindToRecyclerView(rv_data)
            tv_device.visibility = View.VISIBLE
            rv_data.visibility = View.VISIBLE
            tv_hint.visibility = View.VISIBLE
            adapter.setOnItemClickListener { adapter, view, position ->
                val product = adapter.getItem(position) as ProductEntity
                val intent = Intent(mContext, FeedBackListActivity::class.java)
                intent.putExtra("name", product.name)
                // A product whose id matches one of these three values opens the "x1" category;
                // every other product opens "x1r". The new screen takes the product name as its
                // title.
                if (product.product_id == "c174983f-c106-4898-9a39-78d2bd8e8572" || product.product_id == "eb1d78f0-5b5b-4a54-b229-24314270c2fb" || product.product_id == "ab794be2-2585-41f0-997c-220ebab21482") {
                    intent.putExtra("type", "x1")
                    startActivity(intent)
                } else {
                    intent.putExtra("type", "x1r")
                    startActivity(intent)
                }
            }
        } else {
            tv_device.visibility = View.GONE
            rv_data.visibility = View.GONE
            tv_hint.visibility = View.GONE
        }
    }

    override fun initData() {
        super.initData()
        // Loads the first FAQ page as a refresh; the product list is requested only for the
        // "android" type.
        loadData(true)
        if (type == "android") {
            getPresenter().getProduct()
        }
    }

    override fun initEvent() {
        super.initEvent()
        iv_back.setOnClickListener { finish() }
        btn_commit.setOnClickListener {
            //跳转到Web
            FeedBackWebActivity.start(mContext, "问题反馈", "app")
        }
        // Builds a chat link whose c1 parameter names the category that matches type, along with
        // the user id and a sign value that depends on whether the build is debuggable.
        tv_right.setOnClickListener {

            //跳转到Web
            val zen =
                if (AppUtils.isAppDebug()) "YOUR_DEBUG_SIGN" else "YOUR_RELEASE_SIGN"
            var url: String? = null
            when (type) {
                "android" -> {
                    url = "https://yzf.qq.com/xv/web/static/chat/index.html?uid=${SpConstant.userID}&c1=APP使用问题&sign=$zen"
                }
                "x1" -> {
                    url = "https://yzf.qq.com/xv/web/static/chat/index.html?uid=${SpConstant.userID}&c1=X1使用问题&sign=$zen"
                }
                "x1r" -> {
                    url = "https://yzf.qq.com/xv/web/static/chat/index.html?uid=${SpConstant.userID}&c1=X1R使用问题&sign=$zen"
                }
            }
            WebViewActivity.start(mContext, "客服", url!!)
        }
    }

    private var type: String? = null
    private var name: String? = null
    // A null product list hides the whole device section; a non-null list, even an empty one,
    // replaces the strip's data.
    override fun getProductResult(data: List<ProductEntity>?) {
        if (data != null) {
            adapter.setNewData(data)
        } else {
            tv_device.visibility = View.GONE
            rv_data.visibility = View.GONE
            tv_hint.visibility = View.GONE
        }
    }

}
