/*
 * btn_code checks the typed phone number and asks the presenter to send a code. On success,
 * getVerifyCode opens step 2 with that phone plus the token and tpuid this screen was started
 * with. This screen stays open, so back from step 2 returns here. checkPhoneResult does nothing.
 */
package com.misaria.g08android.ui.login

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SendCodePresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.acitivity_bind_3rd.*

/** First step of binding a WeChat login to a phone: sends the SMS code, then WeiXinBindPhone2Activity takes it. */
class WeiXinBindPhone1Activity : BaseMvpActivity<PassportContracts.SendCodeModel, PassportContracts.SendCodeView, PassportContracts.SendCodePresenter>(),
    PassportContracts.SendCodeView {

    override fun createPresenter(): PassportContracts.SendCodePresenter = SendCodePresenter()

    override fun getActivityLayoutId(): Int = R.layout.acitivity_bind_3rd

    override fun initView() {
        super.initView()
        tv_tab_title.text = "绑定手机号"
        tv_m_title.text = "请输入要绑定的手机号"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, !MyUtils.getDarkModeStatus(mContext))
        // The spacer view takes the status bar's height, so the content starts below the
        // transparent status bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        btn_code.setOnClickListener {
            val phone = et_phone.text.toString().trim()
            // An empty field and a malformed number get different messages; only an exact mobile
            // number reaches verifyCode.
            if (TextUtils.isEmpty(phone)) {
                showToast(resources.getString(R.string.input_phone), 1)
            } else if (!RegexUtils.isMobileExact(phone)) {
                showToast(resources.getString(R.string.input_right_phone), 1)
            } else {
                presenter.verifyCode(phone)
            }
        }
    }

    override fun getVerifyCode() {
        showToast("短信发送成功", 0)
        val intent = Intent(mContext, WeiXinBindPhone2Activity::class.java)
        // Token and tpuid are passed through unchanged from the intent that started this screen.
        intent.putExtra("token", getIntent().getStringExtra("token"))
        intent.putExtra("tpuid", getIntent().getStringExtra("tpuid"))
        // The phone is read from the field again, so an edit made after tapping send changes what
        // step 2 receives.
        intent.putExtra("phone", et_phone.text.toString().trim())
        startActivity(intent)
    }

    override fun checkPhoneResult(isEx: Boolean) {
    }
}
