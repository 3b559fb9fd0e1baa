/*
 * Shows one category of messages as a paged list and lets the user act on them through the
 * presenter. The category key and header title come from the launching Intent. loadListData passes
 * that key, the current page and a page size of 10 to the presenter, while the base list activity
 * drives refresh and load-more. Taps and accept/refuse presses store the row in mPosition before
 * calling the presenter. The result callbacks then update that row or show dialogs, and the
 * already-a-member error feeds back into disposeMessage.
 */
package com.misaria.g08android.ui.mine.msg

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.MsgAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.presenter.MessageListPresenter
import com.misaria.g08android.ui.device.DeviceDetailsActivity
import com.misaria.g08android.ui.mine.family.FamilyDetailsActivity
import com.misaria.g08android.web.WebViewActivity
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.SingleBntDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_msg_list.*

/**
 * @desc    消息列表
 */
class MessageListActivity : BaseMvpLoadListActivity<MessageFirstLevel,
        CommonContracts.MessageListModel, CommonContracts.MessageListView,
        CommonContracts.MessageListPresenter>(), CommonContracts.MessageListView {
    //yujingxiaoxi-预警消息；chengyuanxiaoxi-成员消息；fuwuxiaoxi-服务消息；yichangxiaoxi-异常消息；xitongxiaoxi-系统消息
    companion object {
        const val TYPE_WARNING = "yujingxiaoxi"
        const val TYPE_USER = "chengyuanxiaoxi"
        const val TYPE_SERVICE = "fuwuxiaoxi"
        const val TYPE_ABNORMAL = "yichangxiaoxi"
        const val TYPE_SYSTEM = "xitongxiaoxi"

    }

    override fun createPresenter(): CommonContracts.MessageListPresenter {
        return MessageListPresenter()
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun createAdapter(): BaseQuickAdapter<MessageFirstLevel, BaseViewHolder> {
        return msgAdapter
    }

    // Row index of the latest tap or accept/refuse press. disposeMessageResult applies the
    // returned status to whichever row this holds when the result arrives.
    var mPosition = 0
    private var type: String? = null
    private var pageSize = 10


    override fun openLoadMore(): Boolean {
        return true
    }

    override fun loadListData(isRefresh: Boolean) {
        // Requires the "type" extra, which initData reads; if the extra is missing, the !! throws
        // here.
        presenter.getMessageList("2", type!!, mPage, pageSize, isRefresh)
    }

    override fun initData() {
        super.initData()
        // Called before anything else, so the caller receives RESULT_OK however this screen is
        // closed.
        setResult(Activity.RESULT_OK)
        val oIntent = intent
        type = oIntent.getStringExtra("type")
        tv_tab_title.text = oIntent.getStringExtra("title")
        // Runs only after type is assigned, because loadListData dereferences it.
        loadData(true)
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // In dark mode, light status-bar mode is turned off; otherwise it is turned on, for the
        // transparent bar set just above.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Sizes the placeholder view to the status bar height, so the header sits below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        mAdapter.emptyView=getEmptyView("暂无消息~")
    }

    override fun initEvent() {
        super.initEvent()
        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun getEmptyView(str:String):View{
        val emptyView =layoutInflater.inflate(R.layout.view_empty_normal, null)
        emptyView.findViewById<TextView>(R.id.tv_text).text=str
        emptyView.findViewById<ImageView>(R.id.image_v).setBackgroundResource(R.mipmap.img_new_emp)
        return emptyView

    }
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_msg_list
    }

    private val msgAdapter: MsgAdapter by lazy {
        // For accept/refuse presses, a readStatus of "accepted" sends agree and any other value
        // sends refuse, both with the message id and founded_type.
        MsgAdapter { m_id: String, founded_type: String, readStatus: String, position: Int ->
            mPosition = position
            if (readStatus == "accepted") {//点击同意
                presenter.agree(m_id, founded_type)
            } else {
                presenter.refuse(m_id, founded_type)
            }

        }.apply {
            setOnItemClickListener { adapter, _, position ->
                mPosition = position
                val item = adapter.getItem(position) as MessageFirstLevel
                // Only system and service messages react to a tap; other types are handled only
                // through the adapter's buttons.
                if (item.type == TYPE_SYSTEM || item.type == TYPE_SERVICE) {
                    val mUrl = item.url
                    if (!TextUtils.isEmpty(mUrl)) {
                        // Everything after the first "=" is taken as the id. For example, a link
                        // ending in "offline?serialNumber=A1" yields A1. For a report link, the
                        // same substring after "batchid=" becomes the report path segment.
                        val index = mUrl.indexOf("=")
                        if (index != -1) {
                            val serialNumber = mUrl.substring(index + 1)
                            // The branches are checked in this order. A link that matches none
                            // opens nothing, but the message is still marked read below.
                            if (mUrl.contains("eaphonejiankang://device/model?serialNumber")) {
                                //人体模型
                                val webUrl = WebKey.getWebUrl("model/" + serialNumber)
                                WebViewActivity.start(mContext, "身份模型", webUrl)
                            } else if (mUrl.contains("eaphonejiankang://device/offline?serialNumber")) {
                                //设备不在线
                                val intent = Intent(mContext, DeviceDetailsActivity::class.java)
                                intent.putExtra("serialNumber", serialNumber)
                                startActivity(intent)
                            } else if (mUrl.contains("eaphonejiankang://jiankang/report?batchid")) {
                                //报告解析
                                val webUrl = WebKey.getWebUrl("heart/report/" + serialNumber)
                                WebViewActivity.start(mContext, item.title, webUrl)
                            }
                        }

                    }

                    //未读状态
                    if (item.readStatus == "unread") {
                        // Runs even when the url is empty or opened nothing, so every unread
                        // system or service message is marked read on tap.
                        presenter.disposeMessage(item.id, ReadStatusEntity("read"))
                    }
                }
            }
        }
    }

    override fun disposeMessageResult(read: ReadStatusEntity) {
        // An "accepted" status, as requested from agreeOrRefuseError, also posts
        // PostEventBus("Dd") on the bus before the row is updated.
        if (read.readStatus == "accepted") {
            Bus.send(PostEventBus("Dd"))
        }
        msgAdapter.readMesg(mPosition, read.readStatus)
    }

    override fun agreeResult(entity: JoinEntity) {
            // The flag is cleared before the dialog is shown, so the welcome dialog appears only
            // after the first successful join; later joins show nothing.
            if(SpConstant.isFistInJoin()){
                SpConstant.setFistInJoin(false)
                CommonDialog(mContext,true,"成功加入家庭","恭喜你已成功加入家庭“" + entity.name + "”,快去关注家庭成员吧。\n\n关注家庭成员后，当他出现异常情况时，我们会及时通知您（此功能需要通知权限）","知道啦","去关注"){
                         // Button value 1 opens the family details screen with type 2 and the
                         // joined family's id; any other value just closes the dialog.
                         if(it==1){
                             val  intent= Intent(mContext,FamilyDetailsActivity::class.java)
                             intent.putExtra("type",2)
                             intent.putExtra("familyId",entity.id)
                             startActivity(intent)
                         }
                }.show()
         }

    }

    override fun agreeOrRefuseError(message_id: String) {
        SingleBntDialog(mContext, "提示", "您已经是该家庭成员", "确定") {
            // Confirming marks the message "accepted", so disposeMessageResult then posts the bus
            // event and updates the row at mPosition.
            presenter.disposeMessage(message_id, ReadStatusEntity("accepted"))
        }.show()
    }
}
