/*
 * Shows health records for the signed-in user or for family members. A horizontal member strip
 * (rv_data) picks whose records are shown, and a snap-paged list (rv_main_data) shows one record
 * per page, with left and right arrow buttons. The launch intent's "type" extra picks the mode.
 * Members are requested from the presenter; getMembersResult selects the first member and asks for
 * page 1, and getJiankangDataResult then replaces or appends records depending on isRefresh.
 * Paging state (mPage, pagePosition, isLast, isRefresh) is shared by the scroll listener, the
 * arrows and the result handlers, and is reset before every first-page request. On a member
 * switch, the outgoing member's records and paging state are cached in tempData and restored if
 * that member is picked again.
 */
package com.misaria.g08android.ui.jiankang

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.VibrateUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.JianKangUserDataAdapter
import com.misaria.g08android.adapter.JiankangUserAdapter
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.entity.JiankangTempDataEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.JianKangPresenter
import com.misaria.g08android.ui.device.DeviceInFamilyActivity
import com.misaria.g08android.ui.mine.JianKangDataActivity
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.FistHintDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_jiankang_data.*

/**
 * 健康数据主界面
 */
class JianKangActivity : BaseMvpActivity<FamilyContracts.JianKangModel, FamilyContracts.JianKangView, FamilyContracts.JianKangPresenter>(), FamilyContracts.JianKangView {
    // Running sum of the member strip's horizontal scroll deltas, used to place the scroll thumb.
    // It is changed only in onScrolled.
    private var endX = 0f
    // Id of the first record from the last page-1 result for the current member. Null means the
    // next page 1 only records the id and shows no new-data hint.
    var fistDataID: String? = null
    // True once a page came back shorter than pageSize, so reaching the last record disables the
    // right arrow instead of requesting another page.
    private var isLast = false
    // Set when a refresh finds a different first record, and cleared by the pull-to-refresh branch
    // of getJiankangDataResult.
    private var isNewData = false
    // Set only by pull-to-refresh, so that result scrolls smoothly back to the first record
    // instead of jumping there.
    private var isPageChange = false
    // Member whose records are shown and requested. Requests are skipped while it is null.
    var mUserID: String? = null
    private var mViewType = 0
    // 1-based number of the page last asked for.
    private var mPage = 1
    // Adapter index of the record page currently shown; the arrows and the scroll listener both
    // read and update it.
    private var pagePosition = 0
    // True while the next data result must replace the list rather than append to it. It is set
    // before page-1 requests and cleared after every result.
    private var isRefresh = true
    // Request code for the health profile screen. onActivityResult does not check it and refreshes
    // on any RESULT_OK.
    val INTENT_CODE = 1111
    // Per-member cache of loaded records and arrow/paging state, matched by member id.
    private val tempData: MutableList<JiankangTempDataEntity> = ArrayList()
    private var pageSize = 20
    override fun createPresenter(): FamilyContracts.JianKangPresenter {
        return JianKangPresenter()
    }

    // Tapping a member highlights it, vibrates for 35 ms and caches the outgoing member's state.
    // Only a different member triggers a change: it is restored from tempData if cached, otherwise
    // its first page is requested with fistDataID cleared so no new-data hint appears.
    private val mUserAdapter: JiankangUserAdapter by lazy {
        JiankangUserAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                mUserAdapter!!.checkItem(position)
                VibrateUtils.vibrate(35)
                //保存数据
                saveTempData()
                // saveTempData keys the cache by mUserID, so it has to run while mUserID still
                // names the outgoing member.
                val members = adapter.getItem(position) as FamilyAddMemberEntity.Members
                if (members.id != mUserID) {
                    mUserID = members.id
                    //显示数据
                    if (includeTempData())
                        checkItemTempData()
                    //请求数据
                    else {
                        fistDataID = null
                        refreshList()
                    }
                }
            }
        }
    }
    // Each record card reports its type, a batchId and a date, and the type picks the screen to
    // open. For "18" and "21", an empty batchId opens the history list. Two specific text values
    // of batchId stand for a placeholder, which opens the intro page, and for a missing health
    // profile, which opens the profile screen and awaits its result. Any other batchId for these
    // types does nothing.
    private val mAdapter: JianKangUserDataAdapter by lazy {
        JianKangUserDataAdapter { type, batchId, date ->
            when (type) {
                "18", "21" -> {
                    if (TextUtils.isEmpty(batchId)) {
                        val intent = Intent(mContext, JiankangHistoryActivity::class.java)
                        intent.putExtra("sensor_type", type)
                        intent.putExtra("userId", mUserID)
                        startActivity(intent)
                    } else if (batchId == "敬请期待") {
                        toHintActivity(type)
                    } else if (batchId == "请完善健康档案") {
                        val intent = Intent(mContext, JianKangDataActivity::class.java)
                        intent.putExtra("type", 2)
                        intent.putExtra("userId", mUserID)
                        startActivityForResult(intent, INTENT_CODE)
                    }
                }
                "resp_rate", "17", "22", "23", "44" -> {
                    // For these types a non-empty batchId opens the intro page instead; otherwise
                    // the card's date is passed on as lastData.
                    if (TextUtils.isEmpty(batchId)) {
                        val intent = Intent(mContext, JiankangDetailsActivity::class.java)
                        intent.putExtra("sensor_type", type)
                        intent.putExtra("userId", mUserID)
                        intent.putExtra("lastData", date)
                        startActivity(intent)
                    } else {
                        toHintActivity(type)
                    }
                }
                "ecg_type" -> {
                    if (TextUtils.isEmpty(batchId)) {
                        val intent = Intent(mContext, ECGHistoryActivity::class.java)
                        // The ECG history is opened with sensor type "43" rather than the card's
                        // own type string.
                        intent.putExtra("sensor_type", "43")
                        intent.putExtra("userId", mUserID)
                        startActivity(intent)
                    } else {
                        // A non-empty batchId opens the image of that single ECG batch.
                        val intent = Intent(mContext, LookECGImageActivity::class.java)
                        intent.putExtra("userId", mUserID)
                        intent.putExtra("batchId", batchId)
                        intent.putExtra("isHide",false)
                        startActivity(intent)
                    }
                }
                "rczs_type" -> {
                    val url = WebKey.getWebUrl("intro/score")
                    // The !! throws if getWebUrl returns null.
                    WebViewActivity.start(mContext, "如厕指数", url!!)
                }
            }
        }
    }

    override fun initView() {
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Status bar icons are made light on dark mode and dark otherwise, to stay readable over
        // the transparent bar.
        if (MyUtils.getDarkModeStatus(mContext)) {
            //当前为黑色模式
            BarUtils.setStatusBarLightMode(this, false);
        } else {
            BarUtils.setStatusBarLightMode(this, true);
        }
        val headHeight = BarUtils.getStatusBarHeight()
        // The spacer view takes the status bar height, so content starts below the transparent
        // bar.
        view_status_bar.setWidthHeight(view_status_bar.width, headHeight)
        tv_right.text = "添加家人"
        tv_right.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGray))
        tv_right.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_add2, 0, 0, 0)
        //rv_main_data
        val mLinearLayoutManager = LinearLayoutManager(mContext)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_main_data.layoutManager = mLinearLayoutManager
        // The snap helper with a horizontal LinearLayoutManager shows one record per page. This is
        // why the scroll listener takes findFirstVisibleItemPosition as the shown record's index.
        PagerSnapHelper().attachToRecyclerView(rv_main_data)
        mAdapter.bindToRecyclerView(rv_main_data)
        rv_main_data.isNestedScrollingEnabled = false
        //rv_data
        val layoutManager = GridLayoutManager(
                mContext, 1)
        layoutManager.orientation = GridLayoutManager.HORIZONTAL
        layoutManager.reverseLayout = false
        rv_data.layoutManager = layoutManager
        mUserAdapter.setHasStableIds(true)
        mUserAdapter.bindToRecyclerView(rv_data)
        //header
        header.setProgressResource(R.color.transparentColor)
        //type
        mViewType = intent.getIntExtra("type", 0)
        if (mViewType == ME_TYPE) {
            tv_tab_title.text = "我的健康"
            tv_right.visibility = View.GONE
            // In ME_TYPE mode the id comes from saved preferences at once; getMembersResult later
            // replaces it with the first returned member.
            mUserID = SpConstant.userID
            tv_data_text.text = "您还没有健康数据哦~\n快去使用设备测量体验吧~"
        } else {
            tv_tab_title.text = "家人健康"
            tv_data_text.text = "该家人还没有健康数据哦~\n快去叫他使用设备测量体验吧~"
        }
    }

    override fun initData() {
        if (mViewType == ME_TYPE) {
            presenter.getMembers(true, null)
        } else {
            presenter.getMembers(false, null)
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Moves the thumb in proportion to how far the strip has scrolled. Example: range
                // 1500, density 3, screen 1080 gives maxX = 1500 + 30 + 5 - 1080 = 455. With endX
                // 227.5 the fraction is 0.5, so with a track 100 px wider than the thumb it moves
                // 50 px.
                val maxX: Float =
                        rv_data.computeHorizontalScrollRange() + ScreenUtils.getScreenDensity() * 10 + 5 - ScreenUtils.getScreenWidth()
                endX += dx
                val floatEndX: Float = endX / maxX;
                var port = (view_slip_front.parent as ViewGroup).width - view_slip_front.width
                view_slip_front.translationX = port * floatEndX
            }
        })
        rv_main_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Acts only when the first visible record differs from pagePosition. At index 0 the
            // left arrow is disabled, and the right arrow is enabled only if there is more than
            // one record. In the middle both arrows are enabled. On the last loaded record, the
            // right arrow is disabled if isLast; otherwise it stays enabled and the next page is
            // requested.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstVisiPosition = layoutManager.findFirstVisibleItemPosition()
                    if (pagePosition != firstVisiPosition) {
                        pagePosition = firstVisiPosition
                        if (pagePosition == 0) {
                            to_left.setImageResource(R.mipmap.icon_rotation_left)
                            to_left.isEnabled = false
                            if (mAdapter.data.size > 1) {
                                to_right.setImageResource(R.mipmap.icon_rotation_r)
                                to_right.isEnabled = true
                            } else {
                                to_right.setImageResource(R.mipmap.icon_rotation_right)
                                to_right.isEnabled = false
                            }
                        } else {
                            to_left.setImageResource(R.mipmap.icon_rotation_l)
                            to_left.isEnabled = true
                            if (pagePosition < mAdapter.data.size - 1) {
                                to_right.setImageResource(R.mipmap.icon_rotation_r)
                                to_right.isEnabled = true
                            } else if (isLast) {
                                if (pagePosition == mAdapter.data.size - 1) {
                                    to_right.setImageResource(R.mipmap.icon_rotation_right)
                                    to_right.isEnabled = false
                                }
                            } else {
                                to_right.setImageResource(R.mipmap.icon_rotation_r)
                                to_right.isEnabled = true
                                loadMoreList()
                            }
                        }
                    }
                }
            }
        })
        // pagePosition is changed before scrolling, so when the scroll settles the listener sees
        // no change and does not redo the arrow logic.
        to_left.setOnClickListener {
            if (pagePosition != 0) {
                pagePosition--
                rv_main_data.smoothScrollToPosition(pagePosition)
                if (pagePosition == 0) {
                    to_left.setImageResource(R.mipmap.icon_rotation_left)
                    to_left.isEnabled = false
                    if (mAdapter.data.size > 1) {
                        to_right.setImageResource(R.mipmap.icon_rotation_r)
                        to_right.isEnabled = true
                    } else {
                        to_right.setImageResource(R.mipmap.icon_rotation_right)
                        to_right.isEnabled = false
                    }
                } else {
                    to_right.setImageResource(R.mipmap.icon_rotation_r)
                    to_right.isEnabled = true
                }
            }
        }
        // On reaching the last loaded record, the right arrow is either disabled (isLast) or the
        // next page is requested; those records are appended so paging can continue.
        to_right.setOnClickListener {
            pagePosition++
            if (pagePosition == mAdapter.data.size - 1) {
                rv_main_data.smoothScrollToPosition(pagePosition)
                to_left.setImageResource(R.mipmap.icon_rotation_l)
                to_left.isEnabled = true
                if (isLast) {
                    to_right.setImageResource(R.mipmap.icon_rotation_right)
                    to_right.isEnabled = false
                } else {
                    loadMoreList()
                }
            } else {
                rv_main_data.smoothScrollToPosition(pagePosition)
                to_left.setImageResource(R.mipmap.icon_rotation_l)
                to_left.isEnabled = true
            }
        }
        // Pull-to-refresh reloads page 1 of the current member.
        view_content.setOnRefreshListener {
            isPageChange = true
            refreshList()
        }
        tv_right.setOnClickListener {
            val intent = Intent(mContext, DeviceInFamilyActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        bnt_add.setOnClickListener {
            val intent = Intent(mContext, DeviceInFamilyActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Repeats the member request from initData; getMembersResult hides the error layout again
        // on success.
        tv_retry.setOnClickListener {
            if (mViewType == ME_TYPE) {
                presenter.getMembers(true, null)
            } else {
                presenter.getMembers(false, null)
            }
        }
    }

    //控制跳转到webActivity,或者敬请期待
    fun toHintActivity(sensorType: String) {
        // The intro page path is built from the sensor type. The title has a generic default and a
        // specific text for three types.
        val url = WebKey.getWebUrl("intro/" + sensorType)
        var title = "说明"
        when (sensorType) {
            "18" -> title = "血压"
            "22" -> title = "血氧"
            "resp_rate" -> title = "呼吸率"
        }
        WebViewActivity.start(mContext, title, url)
    }

    // In ME_TYPE mode only the first member is kept, and memberList.get(0) throws on an empty
    // list. In family mode an empty list shows the no-member layout and returns without a data
    // request. Otherwise the first member is selected and the paging state is reset as in
    // refreshList before page 1 is requested.
    override fun getMembersResult(memberList: List<FamilyAddMemberEntity.Members>) {
        layou_error.visibility = View.GONE
        val list: MutableList<FamilyAddMemberEntity.Members>
        if (mViewType == ME_TYPE) {
            list = ArrayList()
            list.add(memberList.get(0))
        } else {
            list = memberList.toMutableList()
            if (list.size == 0) {
                layou_no_user.visibility = View.VISIBLE
                tv_right.visibility = View.GONE
                return
            } else {
                layou_no_user.visibility = View.GONE
                tv_right.visibility = View.VISIBLE
            }
        }
        list.get(0).check = true
        mUserID = list.get(0).id
        mUserAdapter.setNewData(list)
        lay_slip.visibility = View.GONE
        // The slider shows only for more than four members: five show it, four do not.
        if (list.size > 4) lay_slip.visibility = View.VISIBLE
        mPage = 1
        pagePosition = 0
        isRefresh = true
        fistDataID = null
        mUserID?.let { presenter.getJiankangData(it, mPage, pageSize) }
    }

    override fun getDataError() {
        layou_error.visibility = View.VISIBLE
        // Stops the pull-to-refresh spinner so it does not keep spinning after a failure.
        view_content.finishRefresh()
    }

    override fun getJiankangDataResult(dataList: List<JiankangMemberRoomEntity>) {
        view_content.finishRefresh()
        // Only page 1 updates the no-data view and checks for new records.
        if (mPage == 1) {
            if (dataList.isNotEmpty()) {
                layou_no_data.visibility = View.GONE
                //首次提示
                if (SpConstant.isFistJianKangData) {
                    FistHintDialog(mContext).show()
                }
                //数据更新提示
                val newID = dataList.get(0).id
                // Example: a first load stores id A. A later refresh whose first record is B
                // stores B, sets isNewData and shows tv_hint for 2000 ms. A refresh still starting
                // with A shows nothing.
                if (fistDataID != null) {
                    if (newID != fistDataID) {
                        fistDataID = newID
                        isNewData = true
                        tv_hint.visibility = View.VISIBLE
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                tv_hint.visibility = View.GONE
                            }
                        }, 2000)
                    }
                } else {
                    fistDataID = newID
                }
            } else {
                layou_no_data.visibility = View.VISIBLE
            }
        }
        // The arrow state is set here from a full page, a short first page, or an empty later page
        // while on the last record. Other short later pages leave it for the scroll listener.
        if (dataList.size < pageSize) {
            if (mPage == 1) {
                if (dataList.size == 1) {
                    to_right.setImageResource(R.mipmap.icon_rotation_right)
                    to_right.isEnabled = false
                } else {
                    to_right.setImageResource(R.mipmap.icon_rotation_r)
                    to_right.isEnabled = true
                }
            } else if (dataList.isEmpty() && pagePosition == mAdapter.data.size - 1) {
                to_right.setImageResource(R.mipmap.icon_rotation_right)
                to_right.isEnabled = false
            }
        } else {
            to_right.setImageResource(R.mipmap.icon_rotation_r)
            to_right.isEnabled = true
        }
        // With pageSize 20, a page of 20 records leaves isLast false, so more may be requested; 19
        // or fewer records set it true.
        isLast = dataList.isEmpty() || dataList.size < pageSize
        // A refresh result replaces the list and disables the left arrow, since the view returns
        // to record 0.
        if (isRefresh) {
            to_left.setImageResource(R.mipmap.icon_rotation_left)
            to_left.isEnabled = false
            if (dataList.isEmpty()) {
                view_content.visibility = View.GONE
                layou_no_data.visibility = View.VISIBLE
            } else {
                layou_no_data.visibility = View.GONE
                view_content.visibility = View.VISIBLE
                // Pull-to-refresh replaces the current list with the first page. Either way it
                // scrolls back to the first page.
                if (isPageChange) {
                    if (isNewData) {
                        mAdapter.setNewData(dataList)
                        rv_main_data.smoothScrollToPosition(0)
                        isNewData = false
                    } else {
                        mAdapter.setNewData(dataList)
                        rv_main_data.smoothScrollToPosition(0)
                    }
                    isPageChange = false
                } else {
                    // Non-pull refreshes (first load, member change, activity result) jump to the
                    // start without animation.
                    mAdapter.setNewData(dataList)
                    rv_main_data.scrollToPosition(0)
                }
            }
        } else {
            // Later pages are appended; an empty page leaves the list unchanged.
            if (!dataList.isEmpty())
                mAdapter.addData(dataList)
        }
        // Cleared so that following loadMoreList results are appended.
        isRefresh = false
    }

    // Caches the outgoing member's view before a switch. The member's old entry is removed first,
    // and a new one is written only when the user has moved past record 0, so a member left on the
    // first record is reloaded from the server next time.
    fun saveTempData() {
        if (mAdapter.data.size == 0) {
            val tempDataEntity = JiankangTempDataEntity()
            tempDataEntity.list = ArrayList()
            tempData.add(tempDataEntity)
        } else {
            deleteItemTempData()
            if (pagePosition != 0) {
                val tempDataEntity = JiankangTempDataEntity()
                tempDataEntity.id = mUserID
                tempDataEntity.list = mAdapter.data
                tempDataEntity.pagePosition = pagePosition
                tempDataEntity.isLeft = to_left.isEnabled
                tempDataEntity.isRifht = to_right.isEnabled
                tempDataEntity.page = mPage
                tempDataEntity.isLast = isLast
                if (includeTempData()) {
                    tempData.set(getTempIndex(), tempDataEntity)
                } else {
                    tempData.add(tempDataEntity)
                }
            }
        }
    }

    // Removes only the first entry with the current id; returning right after removeAt avoids
    // iterating over the shifted list.
    private fun deleteItemTempData() {
        var length = tempData.size
        for (i in 0 until length) {
            var tempDataEntity = tempData.get(i)
            if (mUserID == tempDataEntity.id) {
                tempData.removeAt(i)
                return
            }
        }
    }

    fun includeTempData(): Boolean {
        tempData.forEach {
            if (mUserID == it.id) {
                return true
            }
        }
        return false
    }

    // Returns 0 when no entry matches, so it is only meaningful after includeTempData returned
    // true.
    private fun getTempIndex(): Int {
        var length = tempData.size
        for (i in 0 until length) {
            var tempDataEntity = tempData.get(i)
            if (mUserID == tempDataEntity.id) {
                return i
            }
        }
        return 0
    }

    // Restores the cached list, page, position, arrow states and isLast for the current member. A
    // non-empty entry needs every cached field set, or the !! throws; saveTempData sets all of
    // them. fistDataID is taken from the cached list, so a later refresh is compared against it.
    fun checkItemTempData() {
        tempData.forEach {
            if (mUserID == it.id) {
                val myData: MutableList<JiankangMemberRoomEntity> = it.list!!
                if (myData.isEmpty()) {
                    view_content.visibility = View.GONE
                    layou_no_data.visibility = View.VISIBLE
                } else {
                    fistDataID = myData.get(0).id
                    layou_no_data.visibility = View.GONE
                    view_content.visibility = View.VISIBLE
                    mAdapter.setNewData(myData)
                    mPage = it.page!!
                    rv_main_data.scrollToPosition(it.pagePosition!!)
                    pagePosition = it.pagePosition!!
                    if (it.isLeft == true) {
                        to_left.setImageResource(R.mipmap.icon_rotation_l)
                    } else {
                        to_left.setImageResource(R.mipmap.icon_rotation_left)
                    }
                    if (it.isRifht == true) {
                        to_right.setImageResource(R.mipmap.icon_rotation_r)
                    } else {
                        to_right.setImageResource(R.mipmap.icon_rotation_right)
                    }
                    to_left.isEnabled = it.isLeft!!
                    to_right.isEnabled = it.isRifht!!
                    isLast = it.isLast!!
                }
            }
        }
    }

    /**
     * page = 1
     * pagePosition = 0
     * refresh = true
     */
    fun refreshList() {
        mPage = 1
        pagePosition = 0
        isRefresh = true
        if (mUserID != null) {
            mUserID?.let { presenter.getJiankangData(it, mPage, pageSize) }
        } else {
            showToast("网络异常", Toast.LENGTH_LONG)
            view_content.finishRefresh()
        }
    }

    // mPage is incremented before the request, so it names the page asked for. The result is
    // appended because isRefresh is already false by then.
    private fun loadMoreList() {
        mPage++
        mUserID?.let { presenter.getJiankangData(it, mPage, pageSize) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads page 1, whatever the request code.
        if (resultCode == Activity.RESULT_OK)
            refreshList()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_jiankang_data
    }

    // mViewType is compared with ME_TYPE alone, so any other value selects the family view.
    companion object {
        const val ME_TYPE = 0
        const val FAMILY_TYPE = 1
    }

}
