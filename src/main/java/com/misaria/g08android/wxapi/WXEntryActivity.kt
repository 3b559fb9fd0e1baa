/*
 * Receives the WeChat SDK's callbacks and turns a successful sign-in reply into a logged-in
 * session. initData and onNewIntent both hand the current intent to the SDK's handleIntent, which
 * calls back onReq or onResp on this activity. A successful auth reply's code goes to the
 * presenter's isBind3rd, and the answer arrives in getIsBindResult. That answer picks one of three
 * paths: register3rd when there is no user id, the phone-binding screen when a phone is needed and
 * a tpuid is present, or saving the session and calling getJianKangData. The view callbacks
 * bind3rdResult and toFistInPutData end the flow by marking the user logged in, closing every
 * activity and opening the main screen or the first-profile form.
 */
package com.misaria.g08android.wxapi

import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.en.libcommon.sp.SpConstant
import com.misaria.g08android.R
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.WeiXinLoginPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.login.FistInputDataActivity
import com.misaria.g08android.ui.login.WeiXinBindPhone1Activity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xx.baseuilibrary.mvp.BaseMvpActivity

/** The WeChat SDK's callback screen: an auth reply's code signs in (or registers, or asks for a phone to bind). */
class WXEntryActivity : BaseMvpActivity<PassportContracts.WeiXinLoginModel, PassportContracts.WeiXinLoginView, PassportContracts.WeiXinLoginPresenter>(),
    PassportContracts.WeiXinLoginView, IWXAPIEventHandler {
    /**
     * Stays null until initData runs; the ?. calls in onNewIntent cover an intent that arrives
     * before that.
     */
    private var api: IWXAPI? = null

    override fun createPresenter(): PassportContracts.WeiXinLoginPresenter = WeiXinLoginPresenter()

    override fun getActivityLayoutId(): Int = R.layout.activity_wx_entry

    override fun initData() {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery, so later reads of intent see
        // this one rather than the launch intent.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // Requests coming from WeChat are not served; the screen just closes.
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only an auth reply with ERR_OK carries a usable code. Any other reply type or error
        // code, and a null resp, goes to the else branch and closes the screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            presenter.isBind3rd(resp.code, "weixin", "user")
        } else {
            if (resp?.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) showToast("授权失败", 1)
            finish()
        }
    }

    override fun getIsBindResult(result: TokenResult) {
        // With no userId, the token goes to register3rd and the screen stays open, unlike the
        // bind-phone branch, which finishes.
        if (TextUtils.isEmpty(result.userId)) {
            presenter.register3rd(result.token, "user")
        } else if (result.isNeedPhone && !TextUtils.isEmpty(result.tpuid)) {
            val intent = Intent(mContext, WeiXinBindPhone1Activity::class.java)
            intent.putExtra("tpuid", result.tpuid)
            intent.putExtra("token", result.token)
            startActivity(intent)
            finish()
        } else {
            // Token and user id are saved before getJianKangData is called with the user id and
            // the whole result.
            SpConstant.setToken(result.token)
            SpConstant.setUserID(result.userId)
            presenter.getJianKangData(result.userId, result)
        }
    }

    override fun bind3rdResult(result: TokenResult) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", result.userId)
        SpConstant.isLogin = true
        SpConstant.isFistInputData = false
        JPushInterface.setAlias(mContext, 0, result.userId)
        // finishAllActivities runs before the start, so Back from the main screen does not return
        // to the login screens.
        ActivityUtils.finishAllActivities()
        startActivity(MainActivity::class.java)
    }

    /**
     * Unlike bind3rdResult, this leaves isFistInputData untouched and opens the first-profile form
     * instead of the main screen.
     */
    override fun toFistInPutData(userid: String) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", userid)
        JPushInterface.setAlias(mContext, 0, userid)
        SpConstant.isLogin = true
        ActivityUtils.finishAllActivities()
        startActivity(FistInputDataActivity::class.java)
    }
}
