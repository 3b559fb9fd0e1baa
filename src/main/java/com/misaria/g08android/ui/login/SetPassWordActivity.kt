/*
 * Final password screen shared by registration and the password reset and set flows. The "type"
 * Intent extra decides which presenter call set() makes and how resetResult reacts. The "phone"
 * and "code" extras are copied into the request bodies. The password is trimmed, checked by
 * PhoneUtils.passwordIsCorrect and hashed with MD5 before it is sent. A text watcher enables the
 * next button only from six characters up. Registration success stores the session and opens
 * FistInputDataActivity, and the reset paths either restart at login, close this screen, or unwind
 * to SettingActivity.
 */
package com.misaria.g08android.ui.login

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.ResetPwdEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.ResetOrRegistPresenter
import com.misaria.g08android.ui.mine.SettingActivity
import com.misaria.g08android.utils.MD5Encryption
import com.en.libcommon.sp.SpConstant
import com.en.libcommon.utils.PhoneUtils
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_set_password.*

class SetPassWordActivity :
    BaseMvpActivity<PassportContracts.ResetOrRegistModel, PassportContracts.ResetOrRegistView, PassportContracts.ResetOrRegistPresenter>(),
    PassportContracts.ResetOrRegistView {

    // Defaults to 0 when the extra is missing; 0 and TYPE_RESET both take the else branches in
    // set() and resetResult().
    private var type = 0
    private var phone: String? = null
    private var code: String? = null

    // TYPE_RESET is never matched explicitly; it is handled by the default branches together with
    // any unknown value.
    companion object {
        //注册
        const val TYPE_REGIST = 1

        //重置
        const val TYPE_RESET = 2

        //reset pwd
        const val TYPE_NEW_PWD = 3

        //set pwd
        const val TYPE_SET_PWD = 4
    }


    override fun createPresenter(): PassportContracts.ResetOrRegistPresenter {
        return ResetOrRegistPresenter()
    }


    override fun initView() {
        super.initView()
        tv_tab_title.text = ""
        // Starts disabled; only the text watcher below turns it on.
        btn_next.isEnabled = false

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        //根据夜间模式设置状态栏颜色
        if (MyUtils.getDarkModeStatus(getMContext())) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        et_password.requestFocus()
        // The keyboard is opened after a 100 ms delay so the focus request on et_password has been
        // handled first.
        Handler().postDelayed({
            val inputManager = et_password.context
                .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(et_password, 0)
        }, 100)

    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        phone = intent.getStringExtra("phone")
        code = intent.getStringExtra("code")
    }


    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        btn_next.setOnClickListener {
            set()
        }

        // Changing inputType moves the caret, so it is put back at the end, using the trimmed
        // length; with trailing spaces it lands before them.
        cb_pass.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            } else {
                et_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            et_password.setSelection(et_password.text.toString().trim().length)
        }

        et_password.addTextChangedListener(object : TextWatcher {
            // Example: "abc12" (5 chars) leaves the button disabled and gray, while "abc123"
            // enables it. The empty and short branches behave the same.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                when {
                    str.isEmpty() -> {
                        btn_next.isEnabled = false
                        btn_next.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    }
                    str.length >= 6 -> {
                        btn_next.isEnabled = true
                        btn_next.setBackgroundResource(R.drawable.app_btn_bg)
                    }
                    else -> {
                        btn_next.isEnabled = false
                        btn_next.setBackgroundResource(R.drawable.app_btn_bg_gray)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })
    }


    // Branches on the type read in initData, so that value must match the flow that launched this
    // screen.
    override fun resetResult() {
        when (type) {
            TYPE_NEW_PWD -> {
                showToast("密码设置成功,请重新登录", 0)
                // The whole stack is cleared before LoginActivity starts, leaving login as the
                // only screen.
                ActivityUtils.finishAllActivities()
                startActivity(LoginActivity::class.java)
            }
            TYPE_SET_PWD -> {
                // Records locally that a password now exists before closing.
                SpConstant.setPwd(true)
                showToast("设置成功", 0)
                finish()
            }
            else -> {
                showToast("设置成功", 0)
                // Closes every screen above SettingActivity but keeps SettingActivity itself open.
                ActivityUtils.finishToActivity(SettingActivity::class.java, false)
            }
        }
    }

    // Even on error this reports RESULT_OK to the caller and closes the screen.
    override fun resetError() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    // The analytics event, token, user id and login flag are all saved before the stack is cleared
    // and FistInputDataActivity starts.
    override fun registResult(result: TokenResult) {
        MANServiceProvider.getService().manAnalytics.userRegister(result.userId)
        showToast("注册成功", 0)
        SpConstant.setToken(result.token)
        SpConstant.setUserID(result.userId)
        SpConstant.setLogin(true)
        ActivityUtils.finishAllActivities()
        startActivity(FistInputDataActivity::class.java)
    }

    // Validation runs again here because the enabled button only guarantees six characters, not a
    // password that PhoneUtils.passwordIsCorrect accepts.
    private fun set() {
        val password = et_password.text.toString().trim()
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码", 1)
            return
        }
        if (!PhoneUtils.passwordIsCorrect(password)) {
            showToast("密码不符合规范", 1)
            // Clearing the field fires the watcher, which disables the button again until six
            // characters are typed.
            et_password.setText(null)
            return
        }
        when (type) {
            TYPE_REGIST -> {
                val entity = RegistEnity()
                // Registration uses the phone number as the account name as well as the phone.
                entity.name = phone
                entity.password = MD5Encryption.MD5(password)
                entity.phone = phone
                entity.role = "user"
                entity.authcode = code
                presenter.regist(entity)
            }
            TYPE_SET_PWD -> {
                // The set-password call does not use the phone or the code; it sends only the
                // hashed new password.
                presenter.setpwd(null, MD5Encryption.MD5(password))
            }
            else -> {
                // Covers TYPE_RESET, TYPE_NEW_PWD and any other value, sending phone, code and the
                // hashed new password.
                val entity = ResetPwdEnity()
                entity.newPassword = MD5Encryption.MD5(password)
                entity.phone = phone
                entity.role = "user"
                entity.authcode = code
                presenter.reset(entity)
            }
        }

    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_set_password
    }


}
