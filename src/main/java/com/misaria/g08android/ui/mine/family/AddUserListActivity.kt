/*
 * Shows members of other families who can be added to the family named in the launching Intent,
 * and sends an invitation for a tapped entry. initData reads the "familyId" and "familyName"
 * extras, sets the title and asks the presenter for the candidate list. getAddUserListResult hands
 * that list to the adapter. The adapter's item callback calls presenter.invitationUser with the
 * stored familyId, and invitationResult confirms with a toast. familyId is shared by the list
 * request and the item callback, so it must be set before either runs.
 */
package com.misaria.g08android.ui.mine.family

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.adapter.FamilyManageUserAddAdapter
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FamilyAddMemberPresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_family_add_user_list.*

class AddUserListActivity : BaseMvpActivity<FamilyContracts.FamilyAddModel, FamilyContracts.FamilyAddView, FamilyContracts.FamilyAddPresenter>(), FamilyContracts.FamilyAddView {

    private var familyId: String? = null
    private var familyName: String? = null
    // Built lazily on first use in initView. The lambda receives the value the adapter passes for
    // the chosen entry and forwards it, together with familyId, as the invitee.
    private val userAdapter: FamilyManageUserAddAdapter by lazy {
        FamilyManageUserAddAdapter {
            presenter.invitationUser(familyId!!, it)
        }
    }

    override fun createPresenter(): FamilyContracts.FamilyAddPresenter {
        return FamilyAddMemberPresenter()
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        // Keeps the placeholder's current width and sets its height to the status bar height, so
        // content starts below the transparent status bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        rv_data.layoutManager = LinearLayoutManager(mContext)
        userAdapter.bindToRecyclerView(rv_data)
        // Shown while the adapter holds no entries, for example when the presenter returns an
        // empty list.
        userAdapter.setEmptyView(getEmptyView("暂无可从其他家庭组添加的成员"))
    }

    // Inflates the shared empty-state layout without a parent, then sets its message to str and
    // its image to the generic placeholder picture.
    private fun getEmptyView(str: String): View {
        val view = layoutInflater.inflate(R.layout.view_empty_normal, null)
        view.findViewById<TextView>(R.id.tv_text).text = str
        view.findViewById<ImageView>(R.id.image_v).setBackgroundResource(R.mipmap.img_not)
        return view
    }

    override fun initData() {
        familyId = intent.getStringExtra("familyId")
        familyName = intent.getStringExtra("familyName")
        tv_tab_title.text = "添加到“${familyName}”"

        // familyId!! throws if the Intent had no "familyId" extra.
        presenter.getAddUserList(familyId!!)
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_family_add_user_list
    }

    override fun getUserToPhoneResult(entity: FamilyAddMemberToPhoneEntity) {

    }

    override fun getAddUserListResult(list: List<FamilyAddMemberEntity>) {
        // setNewData replaces the previous contents rather than appending to them.
        userAdapter.setNewData(list)
    }

    override fun invitationResult() {
        showToast("邀请发送成功", Toast.LENGTH_SHORT)
    }
}
