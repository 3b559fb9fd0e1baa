/*
 * Runs a login screen with four routes: phone plus SMS code, phone plus password, one-key phone
 * number login through PhoneNumberAuthHelper, and WeChat authorization. The isPhoneLogin flag
 * switches which input row is visible and decides whether the login button sends phoneLogin or
 * login. Three text watchers turn the login button on or off as the fields change, and the click
 * handlers re-check the same rules before sending anything. Server requests go through the
 * presenter, which answers through loginResult, getJiankangDataResult, onRegist,
 * bindOrRegistResult and onError. The auth helper and its token listener are set up in initData
 * before any one-key call, and they are released and nulled in onDestroy.
 */
package com.misaria.g08android.ui.login

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.LoginEnity
import com.misaria.g08android.entity.OneKeyLonginEntity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.LoginPresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.utils.TimeDown
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.google.gson.Gson
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity<PassportContracts.LoginModel, PassportContracts.LoginView, PassportContracts.LoginPresenter>(),
        PassportContracts.LoginView {

    // Every server request on this screen goes through this presenter, and the handlers
    // dereference it with !!.
    override fun createPresenter(): PassportContracts.LoginPresenter {
        return LoginPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_login
    }

    // The login button starts disabled; only the text watchers in initEvent enable it, once a
    // field reaches a valid length.
    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(mContext, R.color.text_white))
        val mRootView = findViewById<LinearLayout>(R.id.layou_login)
        mRootView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN//隐藏状态栏
        val mLoginBtn = findViewById<Button>(R.id.btn_login)
        mLoginBtn.isEnabled = false
    }

    // Shared by initAuthSdk, checkEnvAvailable, getLoginToken, the presenter callbacks and
    // onDestroy. Every call uses ?., so after onDestroy nulls it those calls do nothing.
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    // Kept as a field so that checkEnvAvailable can pass the same listener instance that
    // initAuthSdk built.
    private var mTokenResultListener: TokenResultListener? = null
    private var mWeiXin: IWXAPI? = null

    // initAuthSdk must run first, because checkEnvAvailable passes mTokenResultListener, which is
    // null until initAuthSdk assigns it. The countdown is bound to tv_vc_code here, and sendCode
    // starts it later.
    override fun initData() {
        initAuthSdk()
        checkEnvAvailable()
        mWeiXin = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true)
        mWeiXin?.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        timeDown = TimeDown(tv_vc_code)
    }

    // Wires every click, toggle and text listener. The handlers read the shared isPhoneLogin flag,
    // and the mode switches change it.
    override fun initEvent() {
        //发送验证码
        tv_vc_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendCode()
            }
        })

        //忘记密码
        tv_forget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a connection the tap does nothing, and no message is shown.
                if (MyAndroidUtils.isNetConnet()) {
                    startActivity(ReSetPassWordActivity::class.java)
                }
            }
        })

        //政策
        tv_policy.movementMethod = LinkMovementMethod.getInstance()
        //登陆
        btn_login.setOnClickListener(object : View.OnClickListener {
            // The checks run in order: policy box ticked, trimmed phone not empty, trimmed phone
            // matching the exact mobile pattern. The call then goes to phoneLogin or login
            // depending on the current mode, and each of those validates its own field again.
            override fun onClick(v: View?) {
                val mCheckPolicy = findViewById<CheckBox>(R.id.ck_policy)
                if (!mCheckPolicy.isChecked) {
                    showToast(resources.getString(R.string.check_policy), true)
                    return
                }

                val et_phone = findViewById<EditText>(R.id.et_username)
                var phone = et_phone.text.toString()

                phone = phone.trim()
                if (TextUtils.isEmpty(phone)) {
                    showToast(resources.getString(R.string.input_phone), true)
                    return
                }
                if (!RegexUtils.isMobileExact(phone)) {
                    showToast(resources.getString(R.string.input_right_phone), true)
                    return
                }
                if (isPhoneLogin) {
                    phoneLogin()
                } else {
                    login()
                }
            }
        })
        //本机一键登陆
        val tvKeyLogin = findViewById<TextView>(R.id.tv_one_key_login)
        tvKeyLogin.setOnClickListener(object : View.OnClickListener {
            // Only the policy box is checked here; unlike the other entries, there is no network
            // check before the one-key page is requested.
            override fun onClick(v: View?) {
                val mCheckPolicy = findViewById<CheckBox>(R.id.ck_policy)
                if (!mCheckPolicy.isChecked) {
                    showToast(resources.getString(R.string.check_policy), true)
                    return
                }
                getLoginToken()
            }
        })
        //微信登陆
        ll_weixin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (MyAndroidUtils.isNetConnet()) {
                    // If mWeiXin is null, the install check is skipped and sendReq below is also
                    // skipped through ?., so the tap has no effect.
                    if (null != mWeiXin && !mWeiXin!!.isWXAppInstalled) {
                        showToast("微信未安装，请安装后使用", true)
                        return
                    }
                    val mCheckPolicy = findViewById<CheckBox>(R.id.ck_policy)
                    if (!mCheckPolicy.isChecked) {
                        showToast(resources.getString(R.string.check_policy), true)
                        return
                    }
                    // The request asks for the user-info scope. sendReq only hands the request to
                    // the WeChat app.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_test"
                    mWeiXin?.sendReq(req)
                }
            }
        })
        //密码登陆点击事件
        ll_password.setOnClickListener(object : View.OnClickListener {
            // Switches to password mode. setText(null) fires the password watcher with empty text,
            // which disables the login button, so the button never stays enabled from the previous
            // mode.
            override fun onClick(v: View?) {
                if (MyAndroidUtils.isNetConnet()) {
                    isPhoneLogin = false
                    et_password.setText(null)
                    ll_vc_code.visibility = View.GONE
                    ll_pwd.visibility = View.VISIBLE
                    ll_no_password.visibility = View.VISIBLE
                    ll_password.visibility = View.GONE
                }
            }
        })
        //验证码登陆点击事件
        ll_no_password.setOnClickListener(object : View.OnClickListener {
            // Switches to SMS-code mode. Clearing et_vc_code fires its watcher with empty text,
            // which disables the login button.
            override fun onClick(v: View?) {
                if (MyAndroidUtils.isNetConnet()) {
                    isPhoneLogin = true
                    et_vc_code.setText(null)
                    ll_vc_code.visibility = View.VISIBLE
                    ll_pwd.visibility = View.GONE
                    ll_no_password.visibility = View.GONE
                    ll_password.visibility = View.VISIBLE
                }
            }
        })
        //其他账号登录
        ll_no_one_key.setOnClickListener(object : View.OnClickListener {
            // Opens the one-key page again, with a network check but no policy check.
            override fun onClick(v: View?) {
                if (MyAndroidUtils.isNetConnet()) {
                    getLoginToken()
                }
            }
        })

        //密码显示与隐藏
        val mCBPass = findViewById<CheckBox>(R.id.cb_pass)
        // Toggles between visible and masked password input. setSelection uses the trimmed length,
        // so for "abc123  " the cursor lands at index 6, before the trailing spaces.
        mCBPass.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
                et_password.setSelection(et_password.text.toString().trim().length)
            }
        })


        // Phone watcher. Empty text disables the button. A single character must be "1": typing
        // "5" gives toInt() 5, so the field is cleared with a toast. That clear re-enters this
        // watcher with empty text and disables the button.
        et_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                val content = s.toString()

                if (content.isEmpty()) {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                } else if (content.length == 1) {
                    if (content.toInt() != 1) {
                        showToast(resources.getString(R.string.input_right_phone), true)
                        et_username.setText(null)
                        return
                    }
                }
                // Both other fields are read so that, once the phone is complete, the button state
                // matches the current mode.
                val password = et_password.text.toString().trim()

                val vc_code = et_vc_code.text.toString().trim()

                // Only an exact length of 11 can enable the button; any other length disables it.
                // In code mode with an 11-digit phone and code "123", the method returns early and
                // leaves the button state unchanged.
                if (content.length == 11) {
                    if (isPhoneLogin) {
                        // 验证码登陆
                        if (vc_code.isEmpty() || vc_code.length != 6) {
                            return
                        } else {
                            btn_login.isEnabled = true
                            btn_login.setBackgroundResource(R.drawable.app_btn_bg)
                            btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorWhite))
                        }
                    } else {
                        if (password.isEmpty()) {
                            btn_login.isEnabled = false
                            btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                            btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                        } else {
                            btn_login.isEnabled = true
                            btn_login.setBackgroundResource(R.drawable.app_btn_bg)
                            btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorWhite))
                        }
                    }
                } else {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Password watcher. Six or more characters enable the button whatever the phone length, so
        // with phone "138" and password "abcdef" the button is on. The click handler then rejects
        // the phone.
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                val content = s.toString()
                if (content.isEmpty()) {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                } else if (content.length >= 6) {
                    // 字符串长度大于等于6
                    btn_login.isEnabled = true
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorWhite))
                } else {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // SMS code watcher. Exactly 6 characters enable the button, and a 5- or 7-character code
        // disables it. Like the password watcher, it ignores the phone length.
        et_vc_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                if (content.isEmpty()) {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                } else if (content.length == 6) {
                    btn_login.isEnabled = true
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorWhite))
                } else {
                    btn_login.isEnabled = false
                    btn_login.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    btn_login.setTextColor(ContextCompat.getColor(getMContext(), R.color.colorTextGray))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    // Starts true, so the SMS-code form is the default. showRegistDialog also reads it to pick the
    // dialog text and the next screen.
    private var isPhoneLogin = true
    // Created in initData and cancelled in onDestroy.
    private var timeDown: TimeDown? = null


    /**
     * 初始化监听
     */
    private fun initAuthSdk() {
        // The SDK delivers results as JSON strings, which Gson parses into TokenRet. Success codes
        // other than the two handled below are ignored. On the token branch, the token goes to
        // isBind3rd with "mobile" and "user", and the reply arrives in bindOrRegistResult.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String?) {
                var mTokenRet: TokenRet = Gson().fromJson(s, TokenRet::class.java)
                if (mTokenRet.code == "600024") {
                    // 调起一键登录，获取 token
                    getLoginToken()
                } else if (mTokenRet.code == "600000") {
                    // 获取 token 成功
                    presenter!!.isBind3rd(mTokenRet.token, "mobile", "user")
                }
            }

            // Every failure first closes the loading view, the auth page and the local loading
            // dialog. Code 700001 then shows the one-key entry, and any other code except 700000
            // hides it, leaving only the manual form.
            override fun onTokenFailed(s: String?) {
                var mTokenRet: TokenRet = Gson().fromJson(s, TokenRet::class.java)
                // 失败，关闭授权页
                mPhoneNumberAuthHelper?.hideLoginLoading()
                mPhoneNumberAuthHelper?.quitLoginPage()
                dismissLoadingDialog()
                if (mTokenRet.code == "700000") {
                    // 点击了授权页的返回
                    ActivityUtils.finishAllActivities()
                } else if (mTokenRet.code == "700001") {
                    findViewById<TextView>(R.id.tv_one_key_login).visibility = View.VISIBLE
                } else { // 失败，
                    findViewById<TextView>(R.id.tv_one_key_login).visibility = View.GONE
                }
            }
        }
        // The listener passed here receives the results of both checkEnvAvailable and
        // getLoginToken.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenResultListener)
        // Handles taps on the SDK's own page. For code 700002, the JSON is parsed into
        // OneKeyLonginEntity, and a toast is shown when isChecked is false. Every other code is
        // only logged.
        mPhoneNumberAuthHelper?.setUIClickListener { code, context, jsonObj ->
            LogUtils.d("xxxxxx", "OnUIControlClick:code=$code, jsonObj=$jsonObj")
            if (code == "700000") {
                // 点击授权页返回
                ActivityUtils.finishAllActivities()
            } else if (code == "700002") {
                val mOneKey = Gson().fromJson(jsonObj, OneKeyLonginEntity::class.java)
                if (!mOneKey.isChecked) {
                    showToast("请选中同意一键登录隐私政策", true)
                }
            }
        }
    }

    /**
     * 一次性环境检查
     */
    private fun checkEnvAvailable() {
        // Fetches the helper again with the same listener, so the environment check result arrives
        // in the onTokenSuccess and onTokenFailed handlers set up above.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenResultListener)
        mPhoneNumberAuthHelper?.checkEnvAvailable(1)
    }

    /**
     * 获取Token
     */
    private fun getLoginToken() {
        // The loading dialog shown here is dismissed in onTokenFailed. The page config is rebuilt
        // on every call, with the privacy state set to false and the checkbox visible.
        showLoadingDialog()
        val mAuthUIConfig = AuthUIConfig.Builder()
                .setNavColor(ContextCompat.getColor(mContext, R.color.white))
                .setNavHidden(true)
                .setLogoImgDrawable(ContextCompat.getDrawable(mContext, R.mipmap.login_logo))
                .setSloganText("阿里云提供一键登录")
                .setSloganTextSize(13)
                .setLogBtnBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.app_btn_bg))
                .setSwitchAccText("切换到其他登录方式")
                .setSwitchAccTextColor(ContextCompat.getColor(mContext, R.color.main_color))
                .setSwitchAccTextSize(14)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setUncheckedImgDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_select_no))
                .setCheckedImgPath("icon_select")
                .setCheckedImgDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_select))
                .setLogBtnToastHidden(false)
                .setPrivacyBefore("点击一键登录即代表你同意")
                .setPrivacyTextSize(10)
                .setPrivacyOffsetY_B(60)
                .setAppPrivacyColor(ContextCompat.getColor(mContext, R.color.color_BG_gray), ContextCompat.getColor(mContext, R.color.main_color))
                .create()
        // The config must be set before getLoginToken below so that the page opened by that call
        // uses it.
        mPhoneNumberAuthHelper?.setAuthUIConfig(mAuthUIConfig)
        // 5s超时
        mPhoneNumberAuthHelper?.getLoginToken(this, 5000)
    }


    // Presenter callback after the SMS request succeeds. The countdown was already started in
    // sendCode.
    override fun getVerifyCodeResult() {
        showToast("短信发送成功", false)
    }

    // Password or SMS login succeeded. The steps record the user id for analytics, set the
    // logged-in and first-input flags, set the JPush alias to the user id with sequence 0, close
    // any open one-key page, and then replace this screen with MainActivity.
    override fun loginResult(result: TokenResult) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", result.userId)
        SpConstant.setLogin(true)
        SpConstant.setFistInputData(false)
        JPushInterface.setAlias(mContext, 0, result.userId)
        mPhoneNumberAuthHelper?.quitLoginPage()
        startActivityThenFinishSelf(MainActivity::class.java)
    }

    // Unlike loginResult, this does not touch the first-input flag, and it opens
    // FistInputDataActivity instead of MainActivity.
    override fun getJiankangDataResult(userid: String) {
        SpConstant.setLogin(true)
        JPushInterface.setAlias(mContext, 0, userid)
        mPhoneNumberAuthHelper?.quitLoginPage()
        startActivityThenFinishSelf(FistInputDataActivity::class.java)
    }

    // Presenter callback for an unregistered phone; the dialog wording depends on isPhoneLogin.
    override fun onRegist() {
        showRegistDialog()
    }

    /**
     * 发送短信验证码
     */
    private fun sendCode() {
        // Unlike the login button, this does not trim the phone before the empty and pattern
        // checks. The countdown starts before the request is sent.
        val et_phone = findViewById<EditText>(R.id.et_username)
        val phone = et_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast(resources.getString(R.string.input_phone), true)
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            showToast(resources.getString(R.string.input_right_phone), true)
            return
        }
        timeDown?.RunTimer()
        presenter!!.verifyCode(phone)
    }

    /**
     * 用户名密码登陆
     */
    private fun login() {
        // The trimmed password must be non-empty and at least 6 characters; for example, " abc12 "
        // trims to "abc12", length 5, and shows wrong_pwd. The trimmed phone is sent as account,
        // and the password is sent as an MD5 hex string from EncryptUtils.
        val et_pwd = findViewById<EditText>(R.id.et_password)
        val pwd = et_pwd.text.toString()
        val mPassWord = pwd.trim()
        if (TextUtils.isEmpty(mPassWord)) {
            showToast(resources.getString(R.string.input_pwd), true)
            return
        }
        if (mPassWord.length < 6) {
            showToast(resources.getString(R.string.wrong_pwd))
            return
        }
        val enity = LoginEnity()
        val et_phone = findViewById<EditText>(R.id.et_username)
        val phone = et_phone.text.toString()
        enity.account = phone.trim()
        enity.role = "user"
        enity.password = EncryptUtils.encryptMD5ToString(mPassWord)
        presenter!!.login(enity)
    }

    /**
     * 手机验证码登陆
     */
    private fun phoneLogin() {
        // The trimmed code must be exactly 6 characters. The phone goes in the phone field, not
        // account, with role "user" and the code as authcode.
        val et_code = findViewById<EditText>(R.id.et_vc_code)

        val code = et_code.text.toString()

        val mCode = code.trim()

        if (TextUtils.isEmpty(mCode)) {
            showToast(resources.getString(R.string.input_code), true)
            return
        }
        if (mCode.length != 6) {
            showToast("请输入6位数验证码", true)
            return
        }
        val enity = LoginEnity()
        val et_phone = findViewById<EditText>(R.id.et_username)
        val phone = et_phone.text.toString()
        enity.phone = phone.trim()
        enity.role = "user"
        enity.authcode = mCode
        presenter!!.phoneLogin(enity)
    }


    // In code mode the dialog offers registration directly. In password mode it names the trimmed
    // phone that will receive a code.
    private fun showRegistDialog() {
        var title = "注册确认"
        val phone: String
        if (isPhoneLogin) {
            phone = "您当前手机号尚未注册，是否立即注册"
        } else {
            title = "该手机号未注册"
            val et_phone = findViewById<EditText>(R.id.et_username)
            val mPhone = et_phone.text.toString()
            phone = "是否立即向${mPhone.trim()}发送验证码注册"
        }
        val dialog = CommonDialog(mContext, true, title, phone, "取消", "注册"
        ) {
            // Only a callback value of 1 acts; any other value just closes the dialog.
            if (it == 1) {
                if (isPhoneLogin) {
                    // Code mode passes the untrimmed phone, the entered code and type 1 to
                    // SetPassWordActivity.
                    val intent = Intent(mContext, SetPassWordActivity::class.java)
                    val et_phone = findViewById<EditText>(R.id.et_username)
                    val mPhone = et_phone.text.toString()
                    intent.putExtra("phone", mPhone)
                    val et_code = findViewById<EditText>(R.id.et_vc_code)
                    val code = et_code.text.toString()
                    intent.putExtra("code", code)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                } else {
                    val intent = Intent(mContext, InputCodeActivity::class.java)
                    val et_phone = findViewById<EditText>(R.id.et_username)
                    val mPhone = et_phone.text.toString().trim()
                    val et_pwd = findViewById<EditText>(R.id.et_password)
                    val password = et_pwd.text.toString()
                    intent.putExtra("phone", mPhone)
                    intent.putExtra("password", password.trim())
                    intent.putExtra("type", 3)
                    // In password mode a new SMS code is requested for the trimmed phone before
                    // InputCodeActivity opens with the phone, the trimmed password and type 3.
                    presenter!!.verifyCode(mPhone)
                    startActivity(intent)
                }

            }
        }
        dialog.show()
    }

    /**
     * 第三方登陆或注册
     */
    override fun bindOrRegistResult(result: TokenResult) {
        // The result is routed by its fields. An empty userId registers with the token. needPhone
        // with a tpuid opens phone binding and finishes this screen. A non-empty userId and token
        // are stored and then passed on to getJiankangData. The last branch is reached only when
        // userId is present and token is empty.
        val userId = result.userId
        val token = result.token
        val tpuid = result.tpuid
        if (TextUtils.isEmpty(userId)) {
            presenter!!.register3rd(token, "user")
        } else {
            if (result.isNeedPhone && !TextUtils.isEmpty(tpuid)) {
                val mIntent = Intent(mContext, WeiXinBindPhone1Activity::class.java)
                mIntent.putExtra("tpuid", tpuid)
                mIntent.putExtra("token", token)
                startActivity(mIntent)
                finish()
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", userId)
                SpConstant.setToken(token)
                SpConstant.setUserID(userId)
                JPushInterface.setAlias(mContext, 0, userId)
                // The result is passed along so that the presenter can continue the flow. The
                // stored token and user id are already saved at this point.
                presenter!!.getJiankangData(userId, result)
            } else {
                MANServiceProvider.getService().manAnalytics.updateUserAccount("usernick", userId)
                // 关闭授权页
                mPhoneNumberAuthHelper?.hideLoginLoading()
                mPhoneNumberAuthHelper?.quitLoginPage()

                SpConstant.setLogin(true)
                SpConstant.setFistInputData(false)
                JPushInterface.setAlias(mContext, 0, userId)
                // All activities are finished before MainActivity starts, so the new screen is the
                // only one left.
                ActivityUtils.finishAllActivities()
                startActivity(MainActivity::class.java)
            }
        }
    }

    // Only the SDK loading view is hidden; the one-key page, if open, stays on screen.
    override fun onError() {
        //一键登录
        mPhoneNumberAuthHelper?.hideLoginLoading()
    }


    // The helper's listeners are detached and both fields are nulled, so later ?. calls on them do
    // nothing. The SMS countdown is cancelled and the WeChat API is detached.
    override fun onDestroy() {
        super.onDestroy()
        //一键登录
        mPhoneNumberAuthHelper?.quitLoginPage()
        mPhoneNumberAuthHelper?.hideLoginLoading()
        mPhoneNumberAuthHelper?.setActivityResultListener(null)
        mPhoneNumberAuthHelper?.setAuthListener(null)
        mPhoneNumberAuthHelper?.setUIClickListener(null)
        mTokenResultListener = null
        mPhoneNumberAuthHelper = null

        timeDown?.cancle()
        mWeiXin?.detach()
    }

    // Back closes every activity in the app rather than only this screen.
    override fun onBackPressed() {
        ActivityUtils.finishAllActivities()
    }

}
