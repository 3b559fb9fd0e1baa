/*
 * Hosts five tab fragments in fl_content, keyed by the tags in mTags. showFragment creates a tab's
 * fragment on its first visit and afterwards only shows or hides it, so a tab keeps its state
 * while the user switches away. initData fires the presenter's join, unread and update requests.
 * Their answers arrive in the *Result callbacks, which set SpConstant flags and redraw the two red
 * dots from those flags. Other screens can have the mine-tab dot redrawn by posting a PostEventBus
 * with code T; initEvent subscribes to it and onDestroy drops the subscription.
 */
package com.misaria.g08android.ui

import android.support.v4.app.Fragment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.EventBusCode
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.NewDataWCEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.presenter.MainPresenter
import com.misaria.g08android.ui.device.DeviceListFragment
import com.misaria.g08android.ui.jiankang.JianKangMainFragment
import com.misaria.g08android.ui.mine.MineFragment
import com.misaria.g08android.ui.wc.WashroomMainFragment
import com.misaria.g08android.utils.UpdataAppUtils
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.view.bottombar.BottomBarItem
import com.xx.baseuilibrary.view.bottombar.BottomBarLayout
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: a bottom bar over the device, washroom, health, ECG and mine tabs, with red dots for new washroom
 * data and unread messages or weekly reports; joins the family of a stored invitation and checks for updates.
 */
class MainActivity : BaseMvpActivity<CommonContracts.MainModel, CommonContracts.MainView, CommonContracts.MainPresenter>(),
    CommonContracts.MainView {

    // Tags are index-aligned with the bottom bar positions and with the branches of newFragment.
    // The tag is the only way showFragment finds an existing fragment, including one the fragment
    // manager restored after the activity was recreated.
    private val mTags = arrayOf("device", "wc", "jiankang", "ecg", "mine")
    // Starts on position 0, the device tab; the bottom bar listener updates it.
    private var mCurrentIndex = 0

    override fun createPresenter(): CommonContracts.MainPresenter = MainPresenter()

    override fun getActivityLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        super.initView()
        // Highlights the bar item before the first showFragment, so the bar and the visible
        // fragment agree from the start.
        bbl.updateTabState(mCurrentIndex)
        showFragment()
    }

    override fun initData() {
        val inviteId = SPUtils.getInstance().getString(SpConstant.FAMILY_INVITE_ID)
        // The invite id is removed only in joinFamilyResult, so it stays stored and is retried on
        // every start until a join succeeds.
        if (inviteId.isNotEmpty()) {
            presenter.joinFamily(inviteId)
        }
        presenter.getUnRedMsg()
        presenter.getUnRedWeekly()
        presenter.getNewWcData()
        presenter.updateCheck()
        // Draws both dots from the flags as they stand now; the result callbacks redraw them when
        // the server answers arrive.
        refreshWCNotify()
        refreshWeeklyNotify()
    }

    override fun initEvent() {
        bbl.setOnItemSelectedListener(object : BottomBarLayout.OnItemSelectedListener {
            override fun onItemSelected(bottomBarItem: BottomBarItem?, previousPosition: Int, currentPosition: Int): Boolean {
                mCurrentIndex = currentPosition
                showFragment()
                return true
            }
        })
        // Only events with busCode T are acted on; other codes pass through. registerInBus ties
        // the subscription to this activity so that Bus.unregister(this) in onDestroy can release
        // it.
        Bus.observe<PostEventBus>().subscribe {
            if (it.busCode == EventBusCode.T) {
                refreshWeeklyNotify()
            }
        }.registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    // Any index outside 0..3 yields MineFragment, which is how position 4, tagged "mine", gets its
    // fragment.
    private fun newFragment(index: Int): Fragment = when (index) {
        0 -> DeviceListFragment()
        1 -> WashroomMainFragment()
        2 -> JianKangMainFragment()
        3 -> EcgWebViewFragment()
        else -> MineFragment()
    }

    /**
     * Shows the current tab's fragment and hides the others; the lazy fragments load when they become visible.
     */
    private fun showFragment() {
        // One transaction covers all adds, shows and hides, so they take effect together.
        val transaction = supportFragmentManager.beginTransaction()
        for ((index, tag) in mTags.withIndex()) {
            // A tab that was never visited has no fragment yet; it stays null and is skipped by
            // the hide branch.
            var fragment = supportFragmentManager.findFragmentByTag(tag)
            if (index == mCurrentIndex) {
                if (fragment == null) {
                    fragment = newFragment(index)
                    transaction.add(R.id.fl_content, fragment, tag)
                }
                transaction.show(fragment)
                fragment.userVisibleHint = true
            } else if (fragment != null) {
                transaction.hide(fragment)
                fragment.userVisibleHint = false
            }
        }
        // commitNow runs the transaction synchronously, so a later findFragmentByTag (for example
        // the "mine" lookup in getUnRedWeeklyResult) already sees a fragment added here. The
        // AllowingStateLoss variant does not throw when it is called after the state has been
        // saved.
        transaction.commitNowAllowingStateLoss()
    }

    private fun showRedDot(item: BottomBarItem, show: Boolean) {
        // A resource id of 0 means no drawable, so passing 0 in the right slot removes the dot.
        item.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (show) R.drawable.shape_red_dot else 0, 0)
    }

    /** Red dot on the washroom tab while there is new washroom data. */
    fun refreshWCNotify() {
        // Either flag is enough: new data for the user or for everyone lights the washroom dot.
        showRedDot(tab_wc, SpConstant.isNewDataMine || SpConstant.isNewDataALL)
    }

    /** Red dot on the mine tab while there are unread messages or weekly reports. */
    fun refreshWeeklyNotify() {
        showRedDot(tab_mine, SpConstant.isUnRedMessage || SpConstant.isUnRedWeekly)
    }

    override fun getDeviceListResult(list: List<DeviceEntity>?) {
    }

    override fun joinFamilyResult(entity: JoinEntity, inviteId: String) {
        // Clearing the stored id stops initData from joining the same family again on the next
        // start.
        SPUtils.getInstance().remove(SpConstant.FAMILY_INVITE_ID)
        showToast("已加入家庭“" + entity.name + "”")
    }

    override fun getUnRedWeeklyResult(count: Int) {
        // Any count of zero or below clears the flag.
        SpConstant.isUnRedWeekly = count > 0
        refreshWeeklyNotify()
        (supportFragmentManager.findFragmentByTag("mine") as? MineFragment)?.setUnRedViewStatus()
    }

    override fun getUnRedMsgResult(entity: Int?) {
        // A null count is treated as 0 and clears the flag.
        SpConstant.isUnRedMessage = (entity ?: 0) > 0
        refreshWeeklyNotify()
    }

    override fun getNewWcDataResult(entity: NewDataWCEntity?) {
        // A null answer leaves the flags and the dot as they were.
        entity ?: return
        // Data that is not yet assigned counts toward the user's own flag.
        SpConstant.isNewDataMine = entity.isMine || entity.isUnassigned
        SpConstant.isNewDataALL = entity.isAll
        refreshWCNotify()
    }

    /**
     * Keeps the download address for the Wi-Fi speed test; offers a newer version once per version unless the user
     * has not refused it yet.
     */
    override fun updateResult(entity: AppUpdateEntity) {
        // The address is stored on every result, before and regardless of the version check.
        SPUtils.getInstance().put(SpConstant.DOWN_LOAD_URL, entity.download_url)
        // Worked example: installed version 10, server version 12. The dialog shows while
        // isShowUpdateDialog is still true, or when the last refused version differs from 12 (say
        // 11). After version 12 has been refused, both conditions are false and it stays hidden.
        if (AppUtils.getAppVersionCode() < entity.version_code &&
            (SpConstant.isShowUpdateDialog || SpConstant.updateVersionCode != entity.version_code)) {
            CommonDialog(mContext, true, "版本更新", entity.remark, "取消", "立即更新") { position ->
                if (position == CommonDialog.BNT_YES) {
                    // The confirm button starts the update from the same download_url.
                    UpdataAppUtils.update(mContext, false, entity.download_url)
                } else {
                    // Any other button records the refusal: the flag, the refused version and the
                    // time. In this class the flag is only ever cleared.
                    SpConstant.isShowUpdateDialog = false
                    SpConstant.updateVersionCode = entity.version_code
                    SpConstant.updateTime = TimeUtils.getNowString()
                }
            }.show()
        }
    }
}
