/*
 * Asks the user to re-enter the current password before changing the phone number. commit checks
 * the input locally and sends only its MD5 hex string to the presenter's checkPassWord. When the
 * presenter calls checkPWResult, the screen hands over to SetPhoneActivity3 and closes itself.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color
import android.text.TextUtils

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncryptUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.CheckPassWordPresenter
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.acitivity_check_password.*

/**
 * 验证密码
 */
class CheckPassWordActivity : BaseMvpActivity<PassportContracts.CheckPassWordModel, PassportContracts.CheckPassWordView, PassportContracts.CheckPassWordPresenter>(), PassportContracts.CheckPassWordView {

    override fun createPresenter(): PassportContracts.CheckPassWordPresenter {
        return CheckPassWordPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.acitivity_check_password
    }

    override fun initData() {

    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "验证密码"
        //透明状态栏这句重要
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        val dark = MyUtils.getDarkModeStatus(mContext)
        if (dark) BarUtils.setStatusBarLightMode(this, false) else BarUtils.setStatusBarLightMode(this,true)
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        btn_com.setOnClickListener{ commit() }
    }

    private fun commit() {
        // Trimming makes whitespace-only input count as empty, and "  abc  " becomes "abc", which
        // the length check then rejects at 3 characters.
        val pwd=et_pwd.text.toString().trim()
        if(TextUtils.isEmpty(pwd)){showToast("请输入密码");return}
        if(pwd.length<6){showToast(resources.getString(R.string.wrong_pwd));return}
        // Only the MD5 hex digest of the trimmed text is passed on, never the plain password.
        presenter.checkPassWord(EncryptUtils.encryptMD5ToString(pwd))

    }

    override fun checkPWResult() {
        // This screen is finished, so pressing back on SetPhoneActivity3 skips the check.
        startActivityThenFinishSelf(SetPhoneActivity3::class.java)
    }

}
