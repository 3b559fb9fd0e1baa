/*
 * First screen of password recovery: it validates the typed phone number locally, asks the
 * presenter whether an account exists for it, and only then asks the presenter to send a
 * verification code. The calls run in a fixed chain: checkPhone, presenter.checkPhone,
 * checkPhoneResult, presenter.verifyCode, then getVerifyCode, which opens InputCodeActivity. Each
 * step runs only when the one before it succeeds. On a failure the chain stops with a toast.
 */
package com.misaria.g08android.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SendCodePresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.acitivity_bind_3rd.*

class ReSetPassWordActivity : BaseMvpActivity<PassportContracts.SendCodeModel, PassportContracts.SendCodeView, PassportContracts.SendCodePresenter>(),
    PassportContracts.SendCodeView {

    // Read from the "phone" Intent extra and used only to pre-fill the field; every later step
    // re-reads the field, so user edits win.
    private var phone: String? = null

    override fun createPresenter(): PassportContracts.SendCodePresenter {
        return SendCodePresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "找回密码"
        tv_m_title.text = "验证手机号"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        //根据夜间模式设置状态栏颜色
        if (MyUtils.getDarkModeStatus(getMContext())) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Sizes the placeholder view to the status bar height so content sits below the
        // transparent status bar; the current width is kept.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        et_phone.requestFocus()
        // Showing the keyboard is deferred by 100 ms, so showSoftInput runs after the focus
        // request above has been handled.
        Handler().postDelayed({
            val inputManager = et_phone.context
                .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(et_phone, 0)
        }, 100)
    }

    override fun initData() {
        phone = intent.getStringExtra("phone")
        et_phone.setText(phone)
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }

        btn_code.setOnClickListener {
            checkPhone()
        }
    }

    // Empty input, and input that RegexUtils.isMobileExact rejects, each end here with a toast, so
    // the presenter only ever sees a trimmed, well-formed number.
    private fun checkPhone() {
        val p = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(p)) {
            showToast("请输入手机号码", 1)
            return
        }
        if (!RegexUtils.isMobileExact(p)) {
            showToast("请输入正确手机号码", 1)
            return
        }
        presenter.checkPhone(p)
    }

    // isEx true means the account exists, so an SMS code is requested for the number currently in
    // the field; false stops the flow.
    override fun checkPhoneResult(isEx: Boolean) {
        if (isEx) {
            val phone = et_phone.text.toString().trim()
            presenter.verifyCode(phone)
        } else {
            showToast("用户不存在", 1)
        }
    }

    // Runs once the code has been sent and forwards the phone and type 4 as extras to the
    // code-entry screen.
    override fun getVerifyCode() {
        showToast("短信发送成功", 0)
        val intent = Intent(getMContext(), InputCodeActivity::class.java)
        intent.putExtra("phone", et_phone.text.toString())
        intent.putExtra("type", 4)
        startActivity(intent)
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.acitivity_bind_3rd
    }
}
