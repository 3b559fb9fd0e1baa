/*
 * Second step of binding a WeiXin login to a phone number: it reads token, tpuid and phone from
 * the launching intent, shows the number the code was sent to, and starts a resend countdown. Once
 * six digits are typed, it asks the presenter to bind. The presenter answers through view
 * callbacks: a successful resend restarts the countdown, and a conflict opens a dialog. A
 * successful bind records the user id with analytics and the push alias, sets login flags, clears
 * the activity stack and opens the next screen.
 */
package com.misaria.g08android.ui.login

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.WeiXinBindPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.utils.TimeDown
import com.misaria.g08android.widget.CodeEditView
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

class WeiXinBindPhone2Activity : BaseMvpActivity<PassportContracts.WeiXinBindModel,PassportContracts.WeiXinBindView, PassportContracts.WeiXinBindPresenter>(),
    PassportContracts.WeiXinBindView,CodeEditView.inputEndListener {
    override fun createPresenter(): PassportContracts.WeiXinBindPresenter {
        return WeiXinBindPresenter()
    }

    /**
     * Filled only from intent extras in initData; sendCode and afterTextChanged read them with
     * non-null assertions, so the launcher must supply all three.
     */
    private var token:String?=null
    private var tpuid:String?=null
    private var phone:String?=null
    /**
     * Drives the resend TextView countdown; it starts when the screen loads, starts again after
     * each successful resend and is cancelled in onDestroy.
     */
    private var timeDown:TimeDown?=null

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "绑定手机号"
        BarUtils.setStatusBarColor(this,0)
        // In dark mode light-mode icons are turned off, so the status bar icons stay readable on
        // the dark background.
        if (MyUtils.getDarkModeStatus(mContext))
            BarUtils.setStatusBarLightMode(this,false)
        else
            BarUtils.setStatusBarLightMode(this,true)
        // Keeps the placeholder's current width and sets its height to the status bar height, so
        // content starts below the transparent bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())

        findViewById<CodeEditView>(R.id.code_edit_view).setOnInputEndCallBack(this)
    }

    override fun initData() {
        token = intent.getStringExtra("token")
        tpuid = intent.getStringExtra("tpuid")
        phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tv_phone).text = "验证码已发送至 +86 $phone"
        timeDown = TimeDown(findViewById(R.id.tv_get_code))
        // Starts right away because the screen states the code has already been sent.
        timeDown?.RunTimer()


    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            sendCode()
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.login_register_code_activity
    }

    override fun input(text: String?) {

    }

    /**
     * Presenter callback after a resend succeeds; the countdown is started again to block repeated
     * taps.
     */
    override fun getVerifyCode() {
        showToast("短信发送成功", false)
        timeDown?.RunTimer()
    }

    private fun sendCode(){
        presenter.verifyCode(phone!!)
    }

    /**
     * Shown when the number is already bound to another WeiXin account; choosing position 1 clears
     * every activity and opens LoginActivity.
     */
    override fun bindError() {
        CommonDialog(mContext,false,"此手机号已经绑定其他微信号","请尝试绑定其他手机号或者\n使用该手机号登录","取消","确定"
        ) { position ->
            when(position){
                0->{

                }
                1->{
                    ActivityUtils.finishAllActivities()
                    this.startActivity(LoginActivity::class.java)
                }
            }
        }.show()
    }

    /**
     * Unlike toFistInPutData, this path also sets isFistInputData to false before opening
     * MainActivity.
     */
    override fun bind3rdResult(result: TokenResult) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", result.userId)
        SpConstant.isLogin = true
        SpConstant.isFistInputData = false
        JPushInterface.setAlias(mContext,0,result.userId)
        // The stack is cleared before starting the next screen, so Back cannot return into the
        // login flow.
        ActivityUtils.finishAllActivities()
        startActivity(MainActivity::class.java)
    }

    override fun toFistInPutData(userid: String) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", userid)
        JPushInterface.setAlias(mContext,0,userid)
        SpConstant.isLogin = true
        ActivityUtils.finishAllActivities()
        startActivity(FistInputDataActivity::class.java)
    }

    /**
     * Runs on each change; the bind request goes out only when exactly six characters are present,
     * and it sends the view's current text together with the fixed type "user".
     */
    override fun afterTextChanged(text: String?) {
        text ?.let {
            if (text.length==6){
                presenter.bind3rd(phone!!,tpuid!!,token!!,findViewById<CodeEditView>(R.id.code_edit_view).getText(),"user")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer updates the TextView after the screen is gone.
        timeDown?.cancle()
    }
}
