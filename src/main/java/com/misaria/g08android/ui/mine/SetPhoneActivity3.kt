/*
 * Lets the user enter a new phone number and request an SMS code for it, in two presenter round
 * trips. sendCode checks the input locally, then asks the presenter to check the number.
 * checkPhoneResult handles that answer and asks the presenter to send a code only when the number
 * is not already in use. getVerifyCode reacts to a sent code by opening SetPhoneActivity4 with the
 * number. The number is reread and trimmed from et_phone at each step.
 */
package com.misaria.g08android.ui.mine

import android.content.Context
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

/**
 * Describe: 输入新手机号码
 */
class SetPhoneActivity3 : BaseMvpActivity<PassportContracts.SendCodeModel, PassportContracts.SendCodeView, PassportContracts.SendCodePresenter>(), PassportContracts.SendCodeView{

    override fun getActivityLayoutId(): Int =
        R.layout.acitivity_bind_3rd

    override fun createPresenter(): PassportContracts.SendCodePresenter {
        return SendCodePresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = ""
        tv_m_title.text = "输入新手机号"
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)){ //夜间模式
            BarUtils.setStatusBarLightMode(this,false)
        }else{
            BarUtils.setStatusBarLightMode(this,true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width,BarUtils.getStatusBarHeight())

        et_phone.requestFocus()//获取光标
        // The keyboard is requested 100 ms after requestFocus, once the window has had time to set
        // up, instead of right away.
        Handler().postDelayed(
            (//延时启动
                {val inputManager = et_phone.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(et_phone, 0)}),
            100)

    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        btn_code.setOnClickListener { sendCode() }
    }

    override fun initData() {

    }

    private fun sendCode() {
        val phone = et_phone.text.toString().trim()
        // Input is trimmed first, so spaces alone count as empty. An empty value or one failing
        // RegexUtils.isMobileExact stops with a toast, and only a well-formed number reaches the
        // presenter.
        when {
            TextUtils.isEmpty(phone) -> {
                showToast("请输入手机号码",1)
            }
            !RegexUtils.isMobileExact(phone) -> {
                showToast("请输入正确手机号码",1)
            }
            else -> {
                // This only checks the number; no code is sent until checkPhoneResult gets false.
                presenter.checkPhone(phone)
            }
        }
    }

    // The trimmed number goes out as the "phone" extra that SetPhoneActivity4 reads in initData.
    override fun getVerifyCode() {
        showToast("短信发送成功",0)
        val intent = Intent(mContext,SetPhoneActivity4::class.java)
        intent.putExtra("phone",et_phone.text.toString().trim())
        startActivity(intent)
    }

    // isEx true means the number is already taken, so the flow stops with a toast.
    override fun checkPhoneResult(isEx: Boolean) {
        if (isEx){
            showToast("当前用户已存在",1)
        }else{
            val phone = et_phone.text.toString().trim()
            presenter.verifyCode(phone)
        }
    }

}
