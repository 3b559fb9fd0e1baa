/*
 * Shows the user's stored phone number masked and, on tap, asks the presenter to send a
 * verification code to it. When the presenter reports success through getVerifyCode, a toast
 * appears and InputCodeActivity opens with the same phone and the type this screen was started
 * with.
 */
package com.misaria.g08android.ui.mine

import android.content.Intent
import android.graphics.Color

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SendCodePresenter
import com.misaria.g08android.ui.login.InputCodeActivity
import com.en.libcommon.sp.SpConstant
import com.en.libcommon.utils.PhoneUtils
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_send_code.*

/**
 * 发送验证码
 */
class SendCodeActivity : BaseMvpActivity<PassportContracts.SendCodeModel, PassportContracts.SendCodeView, PassportContracts.SendCodePresenter>()
        , PassportContracts.SendCodeView {
    override fun createPresenter(): PassportContracts.SendCodePresenter {
        return SendCodePresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "验证手机号"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)

        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this, false)
        }else{
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    // Read from the launching intent, 0 when absent, and only forwarded to InputCodeActivity.
    private var type = 0
    override fun initData() {
        type = intent.getIntExtra("type", 0)
        // Only the shown text is masked; SpConstant.phone itself is not changed.
        tv_phone.text = PhoneUtils.HideMobile(SpConstant.phone)
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        // The code is sent to SpConstant.phone, the same unmasked number that getVerifyCode later
        // forwards.
        btn_send.setOnClickListener { presenter.verifyCode(SpConstant.phone) }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_send_code
    }

    // The phone check result is ignored on this screen.
    override fun checkPhoneResult(isEx: Boolean) {

    }

    override fun getVerifyCode() {
        showToast("短信发送成功", 0)
        val intent = Intent(mContext, InputCodeActivity::class.java)
        intent.putExtra("phone", SpConstant.phone)
        intent.putExtra("type", type)
        startActivity(intent)
    }
}
