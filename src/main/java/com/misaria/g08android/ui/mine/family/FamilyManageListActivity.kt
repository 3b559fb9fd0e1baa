/*
 * Shows the families the user created and joined in two lists, which the presenter loads in
 * initData and reloads after a family is added, after a details screen returns RESULT_OK, or on
 * the next onResume after a "Bb" bus event. getListResult fills both adapters and hides each
 * section title when its list is empty. It also stores in preferences whether more than one family
 * was created and hides the add button once five created families are listed. Tapping a row opens
 * FamilyDetailsActivity with request code 10001.
 */
package com.misaria.g08android.ui.mine.family

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.FamilyManageAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.FamilyRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FamilyPresenter
import com.misaria.g08android.widget.EditTextDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_family_manage.*

class FamilyManageListActivity :
        BaseMvpActivity<FamilyContracts.FamilyModel, FamilyContracts.FamilyView, FamilyContracts.FamilyPresenter>(),
        FamilyContracts.FamilyView {

    override fun createPresenter(): FamilyContracts.FamilyPresenter {
        return FamilyPresenter()
    }

    // Set by the bus subscriber on a "Bb" event and cleared in onResume after reloading, so events
    // received while this screen is hidden cause one reload when it returns.
    private var isRefresh: Boolean = false
    // The bus subscription is made before the layout is set, and onDestroy unregisters it.
    override fun beforeSetContentView() {
        initBus()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_family_manage
    }


    override fun initView() {
        super.initView()
        tv_tab_title.text = "家庭组管理"
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarLightMode(this, true)

        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())

        rv_data_create.layoutManager = LinearLayoutManager(mContext)
        createAdapter.bindToRecyclerView(rv_data_create)

        rv_data_join.layoutManager = LinearLayoutManager(mContext)
        jionAdapter.bindToRecyclerView(rv_data_join)

    }

    // Rows here are families the user created, so type 1 is sent to the details screen; the joined
    // list below sends type 2.
    private val createAdapter = FamilyManageAdapter().apply {
        setOnItemClickListener { adapter, view, position ->

            val family = adapter.getItem(position) as FamilyRoomEntity.Family
            val intent = Intent(mContext, FamilyDetailsActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("familyId", family.id)
            startActivityForResult(intent, 10001)
        }
    }

    private val jionAdapter = FamilyManageAdapter().apply {
        setOnItemClickListener { adapter, view, position ->

            val family = adapter.getItem(position) as FamilyRoomEntity.Family
            val intent = Intent(mContext, FamilyDetailsActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("familyId", family.id)
            startActivityForResult(intent, 10001)
        }
    }


    override fun initData() {
        presenter.getFamilyList()
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        layou_add.setOnClickListener {
            showAddFamilyDialog()
        }
    }

    override fun getListResult(data: FamilyRoomEntity) {
        val creates = data.creates
        // The flag is true only for two or more created families: one created family stores false,
        // as does none.
        if (!creates.isEmpty() && creates.size > 1) {
            SPUtils.getInstance().put("isdelete", true)
        } else {
            SPUtils.getInstance().put("isdelete", false)
        }
        val joins = data.joins
        createAdapter.setNewData(creates)
        jionAdapter.setNewData(joins)

        if (!creates.isEmpty()) {
            tv_create.visibility = View.VISIBLE
        } else {
            tv_create.visibility = View.GONE
        }
        if (!joins.isEmpty()) {
            tv_join.visibility = View.VISIBLE
        } else {
            tv_join.visibility = View.GONE
        }

        // Counts the created families just set: with 4 the add button stays visible, with 5 or
        // more it is hidden.
        if (createAdapter.itemCount < 5) {
            layou_add.visibility = View.VISIBLE
        } else {
            layou_add.visibility = View.GONE
        }

    }


    private fun showAddFamilyDialog() {
        // The entered text goes to presenter.addFamily, and success comes back through
        // addFamilyResult.
        EditTextDialog(mContext, null, "请输入家庭组名称", 10, null, "新建") {
            presenter.addFamily(it)
        }.show()
    }


    // Reloads the lists and sends a "Dd" event so other subscribers can react to the new family.
    override fun addFamilyResult() {
        showToast("创建成功", 0)
        presenter.getFamilyList()
        Bus.send(PostEventBus("Dd"))
    }

    override fun onResume() {
        super.onResume()
        // Several "Bb" events while paused still lead to a single reload here.
        if (isRefresh) {
            presenter.getFamilyList()
            isRefresh = false
        }
    }

    ///注册Bus事件
    private fun initBus() {
        Bus.bus.ofType(PostEventBus::class.java)
                .subscribe {
                    if ("Bb" == it.busCode) {
                        isRefresh = true
                    }
                }
                .registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    // Only RESULT_OK triggers a reload and a "Dd" event. The requestCode is not checked, and any
    // other result code leaves the lists unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            presenter.getFamilyList()
            Bus.send(PostEventBus("Dd"))
        }
    }
}
