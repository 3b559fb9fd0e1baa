/*
 * Shows one family group's members and devices and lets the user manage or leave it. initData
 * reads the type and familyId extras, picks manager or member controls and asks the presenter for
 * the details; getDetailResult then fills the title and both adapters. Rename, delete, exit and
 * follow go through the presenter, and each success callback updates the screen or finishes it.
 * Changes reach the calling screen only through setResult(RESULT_OK), with an id stored under
 * family_delete_id in SPUtils. A bus subscription sets a flag that onResume turns into a reload,
 * and a child screen returning RESULT_OK reloads at once.
 */
package com.misaria.g08android.ui.mine.family

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.FamilyManageDeviceAdapter
import com.misaria.g08android.adapter.FamilyManageUserAdapter
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FamilyDetailsPresenter
import com.misaria.g08android.widget.EditTextDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.MyAlertDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_family_details.*

/**
 *  家庭组详情界面
 */

class FamilyDetailsActivity : BaseMvpActivity<FamilyContracts.FamilyDetailModel, FamilyContracts.FamilyDetailView, FamilyContracts.FamilyDetailPresenter>(),
    FamilyContracts.FamilyDetailView {
    // Set once from the intent in initData; every presenter call uses it with !!, so the caller
    // must pass a familyId extra.
    private var familyId: String? = null
    private var familyName: String? = null//家庭名称
    // Only TYPE_MANAGE shows manager controls; any other value, including the default 0 when the
    // extra is absent, is handled as an ordinary member.
    private var type: Int = 0
    // Set by the bus subscription and cleared by onResume after it reloads, so several events
    // before a resume cause one reload.
    private var isRefresh = false

    companion object {
        const val TYPE_MANAGE = 1
        const val TYPE_USER = 2
    }
    override fun createPresenter(): FamilyContracts.FamilyDetailPresenter {
        return FamilyDetailsPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_family_details
    }


    // Runs before the layout is set, so the subscription exists for the screen's whole life until
    // onDestroy unregisters it.
    override fun beforeSetContentView() {
        initBus()
    }
    override fun initView() {
        super.initView()
        tv_tab_title.text = "家庭组详情"
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarLightMode(this, true)
        // Resizes the spacer view to the real status bar height, keeping the width it already has.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        rv_data_user.layoutManager = LinearLayoutManager(getMContext())
        userAdapter.setHasStableIds(true)
        userAdapter.bindToRecyclerView(rv_data_user)
        rv_data_device.layoutManager = LinearLayoutManager(getMContext())
        deviceAdapter.bindToRecyclerView(rv_data_device)

        // The device list shows this view when getDetailResult gives it no devices.
        val inflate = layoutInflater.inflate(R.layout.view_empty_normal, null)
        val tvText = inflate.findViewById<TextView>(R.id.tv_text)
        tvText.text = "暂无设备~"
        deviceAdapter.emptyView = inflate

    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        familyId = intent.getStringExtra("familyId")
        if (type == TYPE_MANAGE) {//当前用户为管理者
            layou_manage.visibility = View.VISIBLE
            bnt_connet.text = "删除家庭组"

        } else {
            layou_manage.visibility = View.GONE
            bnt_connet.text = "退出家庭组"
        }
        presenter.getFamilyDetail(familyId!!)
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        layou_manage.setOnClickListener {
            // The add screen opens only while the adapter reports fewer than 100 items: at 99 it
            // opens, at 100 the limit toast is shown.
            if (userAdapter.itemCount < 100) {
                val intent = Intent(getMContext(), AddUserTypeActivity::class.java)
                intent.putExtra("familyId", familyId)
                intent.putExtra("familyName", familyName)
                intent.putExtra("intentType", AddUserTypeActivity.FAMILY_ADD)
                startActivity(intent)
            } else {
                showToast("家庭组成员已经超过限制", 1)
            }
        }
        layou_title.setOnClickListener {
            edtName()
        }

        bnt_connet.setOnClickListener {
            if (type == TYPE_MANAGE) {//管理员
                // A manager may delete only when the stored isdelete flag is true and the device
                // list is empty; otherwise a toast explains which rule blocked it.
                if (SPUtils.getInstance().getBoolean("isdelete")) {
                    val data = deviceAdapter.data
                    if (data.isNotEmpty()) {//有绑定设备 不能删除
                        showToast("当前家庭组绑定有设备，不可删除", 1)
                    } else {
                        delete()
                    }
                } else {
                    showToast("当前仅有一个创建家庭组，不可删除", 1)
                }
            } else {
                exit()
            }

        }
    }


    private val userAdapter: FamilyManageUserAdapter by lazy {
        // Records the tapped row in mPosition before anything else, because followResult has no
        // position of its own; without notification permission it shows the settings dialog and
        // sends no request.
        FamilyManageUserAdapter { isFocus, padingUserId, pos ->
            mPosition = pos
            if (checkNotificationStatus()) {
                if (isFocus) {
                    presenter.follow(padingUserId)
                } else {
                    presenter.cancelFollow(padingUserId)
                }

            } else {
                dialog.show()
            }

        }
    }

    // Forces the lazy userAdapter into existence during construction, so its delegate must be
    // declared above this block; Kotlin initializes properties and init blocks in source order.
    init {
        userAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as FamilyDetailsEntity.Members
            val intent = Intent(getMContext(), FamilyUserDetailsActivity::class.java)
            intent.putExtra("item", item as Serializable)
            intent.putExtra("type", type)
            intent.putExtra("familyId", familyId)
            // onActivityResult does not check this request code; any child returning RESULT_OK
            // triggers a reload.
            startActivityForResult(intent, 10001)

        }
    }

    private val deviceAdapter: FamilyManageDeviceAdapter by lazy { FamilyManageDeviceAdapter() }
    // On a failed load the screen still stores the id, sets RESULT_OK and closes, so the calling
    // screen refreshes and no empty detail view is left open.
    override fun getDetailErr(error: String) {
        showToast(error, 1)
        SPUtils.getInstance().put("family_delete_id", familyId)
        sendBus()
        finish()
    }

    /**
     * 修改
     */
    private fun edtName() {
        // The current title is prefilled; the title changes only when familyRenameResult arrives,
        // not when the dialog is confirmed.
        EditTextDialog(getMContext(), tv_title.text.toString().trim(), "请输入家庭组名称", 10, null, "修改", { content ->
            presenter.familyRename(familyId!!, content)
        }).show()

    }

    /**
     * 删除
     */
    private fun delete() {
        MyAlertDialog(getMContext(), "确认删除家庭组？", ContextCompat.getColor(getMContext(), R.color.main_color), {
            presenter.deleteFamily(familyId!!)
        })
            .show()
    }

    /**
     * 退出
     */
    private fun exit() {
        MyAlertDialog(getMContext(), "确认退出家庭组？", ContextCompat.getColor(getMContext(), R.color.main_color), {
            presenter.exitFamily(familyId!!)
        })
            .show()
    }

    // Stores the id the presenter returns, not the field, so the caller learns which group went
    // away.
    override fun deleteFamilyResult(familyId: String) {
        SPUtils.getInstance().put("family_delete_id", familyId)
        sendBus()
        showToast("删除成功", 0)
        finish()
    }


    override fun exitFamilyResult(familyId: String) {
        SPUtils.getInstance().put("family_delete_id", familyId)
        sendBus()
        showToast("退出成功", 0)
        finish()
    }

    override fun familyRenameResult(name: String) {
        // Rename also writes the id and sets RESULT_OK, so the calling screen reloads and shows
        // the new name.
        SPUtils.getInstance().put("family_delete_id", familyId)
        sendBus()
        showToast("修改成功", 0)
        tv_title.text = name
        familyName = name
    }

    override fun getDetailResult(entity: FamilyDetailsEntity) {
        familyName = entity.name
        tv_title.text = entity.name
        userAdapter.setNewData(entity.members)
        deviceAdapter.setNewData(entity.devices)
    }

    override fun followResult(isFocus: Boolean) {
        // Applies the result to the row tapped last; if two follows are pending, both results land
        // on that same row.
        followOfCancelFollow(mPosition, isFocus)
    }

    /**
     * 关注
     */
    private fun followOfCancelFollow(position: Int, isFoucs: Boolean) {
        // Indexes the current adapter data, so the list must not be replaced between the tap and
        // the result.
        val o = userAdapter.data[position]
        (o as FamilyDetailsEntity.Members).isFollow = isFoucs
        userAdapter.notifyDataSetChanged()
    }

    private fun checkNotificationStatus(): Boolean {
        val compat = NotificationManagerCompat.from(this)
        return compat.areNotificationsEnabled()
    }

    private var mPosition: Int = 0
    private val dialog: CommonDialog by lazy {
        // Only a callback value of 1 opens the settings; any other value just closes the dialog.
        CommonDialog(getMContext(), true, "提示", "通知权限没有被开启，点击去开启", "取消", "去开启") {
            if (it == 1) {
                toOpenNotification()
            }
        }
    }

    /**
     * 去打开通知
     */
    private fun toOpenNotification() {
        val intent = Intent()
        // Tries the app's notification settings first, with extra keys that differ below and from
        // API 26.
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else {
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If that screen cannot be started, the same Intent is reused for the app details
            // page, addressed by a package: URI.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", packageName)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }

    }

    private fun sendBus() {
        // Only marks the result as OK; the calling screen decides what to reload.
        setResult(RESULT_OK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads and passes RESULT_OK on, so a change made two screens deep still reaches this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            presenter.getFamilyDetail(familyId!!)
            setResult(RESULT_OK)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            presenter.getFamilyDetail(familyId!!)
            isRefresh = false
        }
    }

    private fun initBus() {
        Bus.observe<PostEventBus>()
            .subscribe { t ->
                if (t.busCode == "Bb") {
                    isRefresh = true
                }
            }.registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the subscription made in initBus so the bus no longer holds this activity after it
        // is destroyed.
        Bus.unregister(this)
    }


}
