/*
 * Shows the list of message categories and opens the messages of one category. initData asks the
 * presenter for the categories, and getMessageTypeListResult passes them to the adapter, which
 * shows an empty view when the list is empty. Tapping a row starts MessageListActivity for a
 * result. When that screen returns, this screen reloads the categories and sets RESULT_OK for its
 * own caller.
 */
package com.misaria.g08android.ui.mine.msg

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.MsgTypeAdapter
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.presenter.MessagePresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight

class MessageTypeListActivity : BaseMvpActivity<CommonContracts.MessageModel, CommonContracts.MessageView, CommonContracts.MessagePresenter>(), CommonContracts.MessageView {
    /**
     * Request code for the detail launch; onActivityResult reacts only to results that carry this
     * code.
     */
    private var REQUEST_CODE = 10001
    /**
     * The adapter is created lazily, on first use in the init block, before any view exists;
     * initView binds it to the RecyclerView later.
     */
    private val madapter: MsgTypeAdapter by lazy { MsgTypeAdapter() }

    override fun createPresenter(): CommonContracts.MessagePresenter {
        return MessagePresenter()
    }

    init {

        // The click reads the tapped item's type and title and passes them as the "type" and
        // "title" extras, so the list screen knows which category to show.
        madapter.setOnItemClickListener { adapter, view, i ->
            val data = adapter.getItem(i) as MessageFirstLevel
            val intent = Intent(getMContext(), MessageListActivity::class.java)
            intent.putExtra("type", data.type)
            intent.putExtra("title", data.title)
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "消息中心"
        // Sets colour 0, so the status bar is transparent; its icons are then set for dark mode or
        // light mode.
        BarUtils.setStatusBarColor(this, 0)
        val darkModeStatus = MyUtils.getDarkModeStatus(getMContext())
        if (darkModeStatus) {//夜间模式
            BarUtils.setStatusBarLightMode(this, false)
        }else{//日间模式
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Keeps the placeholder's width and sets its height to the status bar height, so the page
        // content starts below the transparent bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(getMContext())
        madapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_data))

        // The adapter shows this view whenever its data is empty, including before the first
        // result arrives.
        madapter.setEmptyView(getEmptyView("暂无消息~"))

    }

    /**
     * The view is inflated with a null parent, so the root's XML layout params are not resolved
     * against any container.
     */
    private fun getEmptyView(str: String): View {
        val view = layoutInflater.inflate(R.layout.view_empty_normal, null)
        view.findViewById<TextView>(R.id.tv_text).text = str
        view.findViewById<ImageView>(R.id.image_v).setBackgroundResource(R.mipmap.img_new_emp)
        return view
    }

    /**
     * Left empty: this screen takes no action on this callback.
     */
    override fun disposeMessageResult() {

    }

    override fun getMessageTypeListResult(list: List<MessageFirstLevel>) {
        madapter.setNewData(list)
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_msg_type_list
    }

    override fun initData() {
        presenter.getMessageTypeList()
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail screen with this code, whatever its resultCode, reloads the
        // categories so changes made there show here, and reports OK upward.
        if (requestCode == REQUEST_CODE) {
            presenter.getMessageTypeList()
            setResult(Activity.RESULT_OK)
        }
    }

}
