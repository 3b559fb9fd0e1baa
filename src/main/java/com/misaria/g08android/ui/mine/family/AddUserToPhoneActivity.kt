/*
 * Lets the user look up an account by mobile number and invite it into the family named in the
 * launching Intent. If no account exists for that number, it instead sends a verification code and
 * moves on to InputCodeActivity. The screen switches between two panels: layou_search holds the
 * phone field and the search button, and layou_add shows the found user's avatar and name.
 * getUserToPhoneResult stores memberId and switches to layou_add; the add button then sends
 * memberId with familyId. Presenter callbacks move the flow forward: search result,
 * unregistered-user dialog, code sent and invitation sent.
 */
package com.misaria.g08android.ui.mine.family

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FamilyAddMemberPhonePresenter
import com.misaria.g08android.ui.login.InputCodeActivity
import com.en.libcommon.dialog.CommonDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_family_add_user_phone.*

class AddUserToPhoneActivity : BaseMvpActivity<FamilyContracts.FamilyAddPhoneModel, FamilyContracts.FamilyAddPhoneView, FamilyContracts.FamilyAddPhonePresenter>(), FamilyContracts.FamilyAddPhoneView {

    private var familyId: String? = null
    private var familyName: String? = null
    // Set only in getUserToPhoneResult. The add button's handler dereferences it with !!, so a
    // successful search must come first.
    private var memberId: String? = null
    // Read from the Intent and passed unchanged to InputCodeActivity.
    private var intentType: String? = null

    override fun createPresenter(): FamilyContracts.FamilyAddPhonePresenter {
        return FamilyAddMemberPhonePresenter()
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        et_phone.requestFocus()

        // Opens the soft keyboard for et_phone 100 ms after it requests focus. The call is posted
        // with a delay rather than made inline.
        Handler().postDelayed({
            val imm = et_phone.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_phone, 0)
        }, 100)
    }

    override fun initData() {
        familyId = intent.getStringExtra("familyId")
        familyName = intent.getStringExtra("familyName")
        intentType = intent.getStringExtra("intentType")
        tv_tab_title.text = "添加到“${familyName}”"
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            // Back works in two steps. From the result panel it returns to the search panel and
            // keeps the typed number; otherwise it closes the screen.
            if (layou_add.visibility == View.VISIBLE) {
                layou_search.visibility = View.VISIBLE
                layou_add.visibility = View.GONE
            } else {
                finish()
            }
        }
        //手机搜索
        bnt_search.setOnClickListener {
            val phone = et_phone.text.toString().trim()
            // The text watcher enables the button at 11 characters, but length alone does not make
            // a valid number. A failed pattern check shows a toast and sends no request.
            if (!RegexUtils.isMobileExact(phone)) {
                showToast("请输入正确手机号码", Toast.LENGTH_LONG)
                return@setOnClickListener
            }

            presenter.getUserToPhone(familyId!!, phone)
        }
        //添加
        bnt_add.setOnClickListener { presenter.invitationUser(familyId!!, memberId!!) }

        //监听文本变化
        et_phone.addTextChangedListener(object : TextWatcher {
            // Enables search only when the untrimmed text is exactly 11 characters; spaces count
            // toward that length. For example, 10 or 12 characters leave the button disabled and
            // gray. The empty branch gives the same result as the final else.
            override fun afterTextChanged(s: Editable?) {
                val phone = s.toString()
                if (phone.isEmpty()) {
                    bnt_search.isEnabled = false
                    bnt_search.setBackgroundResource(R.drawable.app_btn_bg_gray)

                } else if (phone.length == 11) {
                    bnt_search.isEnabled = true
                    bnt_search.setBackgroundResource(R.drawable.app_btn_bg)
                } else {
                    bnt_search.isEnabled = false
                    bnt_search.setBackgroundResource(R.drawable.app_btn_bg_gray)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * 获取手机号用户信息
     */
    override fun getUserToPhoneResult(entity: FamilyAddMemberToPhoneEntity) {
        // Keeps the found user's id for bnt_add, then swaps panels and fills in the name and the
        // avatar. The default portrait is used as both the placeholder and the error image.
        memberId = entity.id
        layou_search.visibility = View.GONE
        layou_add.visibility = View.VISIBLE
        image_head.loadImage(entity.avatarUrl, R.mipmap.img_head_portrait_default, R.mipmap.img_head_portrait_default, true)
        tv_name.text = entity.name
    }

    override fun invitationResult() {
        showToast("邀请发送成功", Toast.LENGTH_SHORT)
        // Closes the screen once the invitation has been sent.
        finish()
    }

    // Hands familyId, the phone number, type 5 and intentType to InputCodeActivity, which
    // continues from the code that was just sent.
    override fun getVerifyCode(phone: String) {
        showToast("短信发送成功", Toast.LENGTH_SHORT)
        val intent = Intent(mContext, InputCodeActivity::class.java)
        intent.putExtra("familyId", familyId)
        intent.putExtra("phone", phone)
        intent.putExtra("type", 5)
        intent.putExtra("intentType", intentType)
        startActivity(intent)
    }

    // The message uses the stored familyName, not the familyId parameter. A code is requested only
    // when the dialog callback reports 1; any other value does nothing.
    override fun getUserUnRegist(familyId: String, phone: String) {
        //弹窗提醒
        CommonDialog(mContext, false, "该用户尚未注册", "是否向${phone}发送验证码,帮他注册一个账号并加入家庭组“$familyName”", "取消", "帮他注册") { i ->
            if (i == 1) {
                presenter.verifyCode(phone)
            }
        }.show()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_family_add_user_phone
    }
}
