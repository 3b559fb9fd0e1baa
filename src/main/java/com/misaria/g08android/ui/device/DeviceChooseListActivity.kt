/*
 * Shows the devices handed in through the launching intent and lets the user pick one. Tapping an
 * offline device opens a one-button notice, while tapping any other device asks the presenter for
 * that device's members. The presenter answers through getMembersResult, which opens a member
 * chooser. A bus subscription closes that chooser when an event with code "Z1" arrives, and
 * onDestroy removes the subscription.
 */
package com.misaria.g08android.ui.device

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.DeviceChooseAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.DeviceChooseEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.DeviceChoosePresenter
import com.misaria.g08android.widget.ChooseUserDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.SingleBntDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight

class DeviceChooseListActivity : BaseMvpActivity<FamilyContracts.DeviceChooseModel, FamilyContracts.DeviceChooseView,
        FamilyContracts.DeviceChoosePresenter>(), FamilyContracts.DeviceChooseView {
    /**
     * Lazy, so the dialog is only built on the first tap on an offline device, when mContext is in
     * use.
     */
    private val mDialog: SingleBntDialog by lazy {
        SingleBntDialog(
            mContext,
            "温馨提示",
            "该设备已离线，请将设备\n调整为空闲状态以便继续体验~",
            "知道了"
        ) {}
    }

    private val deviceAdapt: DeviceChooseAdapter by lazy {
        DeviceChooseAdapter()
    }

    private var mChooseUserDialog: ChooseUserDialog? = null

    /**
     * Runs at construction and forces the lazy adapter into existence, but the presenter is only
     * read later, when an item is tapped.
     */
    init {
        deviceAdapt.setOnItemClickListener { adapter, _, position ->
            val entity = (adapter.getItem(position) as DeviceEntity)
            // The match is exact, so any other status value, including a different letter case,
            // goes on to the member lookup.
            if (entity.status.status == "offline") {
                mDialog.show()
                return@setOnItemClickListener
            } else {
                presenter.getMembers(true, entity.serialNumber)
            }
        }
    }

    override fun createPresenter(): FamilyContracts.DeviceChoosePresenter {
        return DeviceChoosePresenter()
    }

    override fun initView() {
        // The bus subscription is set up before the base class's initView runs.
        initBus()
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "选择要使用的设备"
        // The status bar is made fully transparent, and its icons are drawn dark unless the system
        // is in dark mode.
        BarUtils.setStatusBarColor(this, 0x00000000)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false);
        } else {
            BarUtils.setStatusBarLightMode(this, true);
        }
        // Sizes the status-bar spacer view to the bar's height and keeps the view's current width.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight()
        )
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext)
        deviceAdapt.bindToRecyclerView(findViewById(R.id.rv_data))
    }

    override fun initData() {
        // Requires a "data" extra holding a DeviceChooseEntity, because a missing extra makes this
        // cast throw.
        val value = intent.getSerializableExtra("data") as DeviceChooseEntity
        deviceAdapt.setNewData(value.list)
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener {
                finish()
            }
    }

    override fun getMembersResult(list: List<FamilyAddMemberEntity.Members>, serialNumber: String) {
        // An empty member list opens nothing. Otherwise every check flag is cleared so that no
        // member starts out selected, and the new dialog replaces the reference that "Z1"
        // dismisses.
        if (list.isNotEmpty()) {
            list.forEach {
                it.check = false
            }
            mChooseUserDialog = ChooseUserDialog(mContext, serialNumber, list).also {
                it.show()
            }
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_msg_type_list
    }

    private fun initBus() {
        // Close the member chooser when the bus posts code "Z1"
        Bus.bus.ofType(PostEventBus::class.java).subscribe {
            if (it.busCode == "Z1") {
                mChooseUserDialog?.dismiss()
            }
        }.registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription that registerInBus(this) tied to this activity.
        Bus.unregister(this)
    }
}
