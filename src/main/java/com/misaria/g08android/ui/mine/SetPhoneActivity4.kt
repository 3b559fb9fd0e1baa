/*
 * Final step of the phone change. It takes the number passed in as "phone", shows it, and starts a
 * resend countdown on tv_get_code. When the code view reports six characters, the number and code
 * go to the presenter in an UpdatePhoneEntity. operationResult then saves the number to SpConstant
 * and opens SetPhoneSucceedActivity. Tapping tv_get_code asks for a new code, and getVerifyCode
 * then clears the typed code and restarts the countdown.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.UpdatePhoneEntity
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SetPhonePresenter
import com.misaria.g08android.utils.TimeDown
import com.misaria.g08android.widget.CodeEditView
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.login_register_code_activity.*

/**
 * Describe: 新手机号码验证
 */
class SetPhoneActivity4 : BaseMvpActivity<PassportContracts.SetPhoneModel, PassportContracts.SetPhoneView, PassportContracts.SetPhonePresenter>(), PassportContracts.SetPhoneView, CodeEditView.inputEndListener{

    override fun getActivityLayoutId(): Int =
        R.layout.login_register_code_activity
    // Created in initData, so it is null before then; the safe calls in getVerifyCode and
    // onDestroy allow for that.
    private var timeDown : TimeDown? = null
    // Filled from the intent; sendCode and operationResult assert it is non-null.
    private var phone : String? = null

    override fun createPresenter(): PassportContracts.SetPhonePresenter {
        return SetPhonePresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = ""
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)){ //夜间模式
            BarUtils.setStatusBarLightMode(this,false)
        }else{
            BarUtils.setStatusBarLightMode(this,true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width,BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        // Set by SetPhoneActivity3; the non-null assertions below depend on this extra being
        // present.
        phone = intent.getStringExtra("phone")
        tv_phone.text = "验证码已发送至 +86 $phone"
        timeDown = TimeDown(tv_get_code) //实例化一个倒计时
        timeDown?.RunTimer() //启动倒计时
    }

    override fun initEvent() {
        code_edit_view.setOnInputEndCallBack(this)
        iv_back.setOnClickListener { finish() }
        tv_get_code.setOnClickListener { sendCode() }
    }

    override fun input(text: String?) {

    }

    //code 输完成
    override fun afterTextChanged(text: String?) {
        text?.let {
            // Only a length of exactly 6 submits. The code sent is read again from code_edit_view
            // rather than taken from text.
            if (text.length == 6){
                val code = code_edit_view.getText()
                val updatePhoneEntity = UpdatePhoneEntity()
                updatePhoneEntity.phone = phone
                updatePhoneEntity.authcode = code
                presenter.setPhone(updatePhoneEntity)
            }
        }
    }

    override fun getVerifyCode() {
        showToast("短信发送成功",0)
        code_edit_view.clearText()
        // The same TimeDown is restarted for the resent code instead of creating a new one.
        timeDown?.RunTimer()
    }

    private fun sendCode() {
        presenter.verifyCode(phone!!)
    }

    override fun operationResult() {
        // The number is stored only after success, so SetPhoneSucceedActivity reads the new number
        // from SpConstant.
        SpConstant.setPhone(phone!!)
        startActivity(SetPhoneSucceedActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown started in initData and getVerifyCode.
        timeDown?.cancle()
    }

}
