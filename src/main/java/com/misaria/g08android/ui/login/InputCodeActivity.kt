/*
 * Verification-code screen shared by several flows, chosen by the "type" extra. initData reads the
 * extras, fills in the title and phone text, and starts the resend countdown. When code_edit_view
 * holds six characters, afterTextChanged picks the flow for that type. Some flows open
 * SetPassWordActivity for a result; others pass the code to the presenter. The presenter answers
 * through the view callbacks: success moves on, and every error or resend clears the code box.
 */
package com.misaria.g08android.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Toast

import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.PostEventBus
import com.misaria.g08android.entity.FamilyRegistEnity
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.InputCodePresenter
import com.misaria.g08android.ui.jiankang.JianKangActivity
import com.misaria.g08android.ui.mine.SetPhoneActivity3
import com.misaria.g08android.ui.mine.family.AddUserTypeActivity
import com.misaria.g08android.ui.mine.family.FamilyManageListActivity
import com.misaria.g08android.utils.MD5Encryption
import com.misaria.g08android.utils.TimeDown
import com.misaria.g08android.widget.CodeEditView
import com.eightbitlab.rxbus.Bus
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.login_register_code_activity.*

class InputCodeActivity : BaseMvpActivity<PassportContracts.InputCodeModel,
        PassportContracts.InputCodeView, PassportContracts.InputCodePresenter>(),
        PassportContracts.InputCodeView, CodeEditView.inputEndListener {


    // Bound to tv_get_code in initData, restarted after each resend and cancelled in onDestroy.
    private var timeDown: TimeDown? = null
    private var phone: String? = null
    private var password:String? = null
    // Defaults to 0, which matches no TYPE_ constant, so a missing extra makes a full code do
    // nothing.
    private var type:Int = 0
    private var familyId:String? = null
    private var intentType:String?= null

    override fun createPresenter(): PassportContracts.InputCodePresenter {
        return InputCodePresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.login_register_code_activity
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }

        view_status_bar.setWidthHeight(view_status_bar.width,BarUtils.getStatusBarHeight())

    }

    override fun initData() {
        phone = intent.getStringExtra("phone")
        password = intent.getStringExtra("password")
        type = intent.getIntExtra("type",0)
        familyId = intent.getStringExtra("familyId")
        intentType = intent.getStringExtra("intentType")
        // Only family registration gets a title; every other type shows an empty title.
        if (type == TYPE_FAMILY_REGIST){
            tv_tab_title.text = "帮助家人快速注册"
        } else {
            tv_tab_title.text = ""
        }
        tv_phone.text = "验证码已发送至 +86 $phone"
        timeDown = TimeDown(tv_get_code)
        timeDown?.RunTimer()

    }

    override fun initEvent() {

        code_edit_view.setOnInputEndCallBack(this)

        iv_back.setOnClickListener { finish() }

        // Resending needs the "phone" extra to be present.
        tv_get_code.setOnClickListener { presenter.verifyCode(phone!!) }

    }

    override fun checkVerifyOK() {
        startActivity(SetPhoneActivity3::class.java)
    }

    override fun checkVerifyError() {
        code_edit_view.clearText()
    }

    override fun getVerifyCode() {
        showToast("短信发送成功", Toast.LENGTH_SHORT)
        code_edit_view.clearText()
        timeDown?.RunTimer()
    }

    // Reports the new user id to the analytics service, then stores token, userId and the login
    // flag. It finishes every open activity before starting FistInputDataActivity, so the new
    // screen is left alone on the back stack.
    override fun registResult(result: TokenResult) {
        val manService = MANServiceProvider.getService()
        manService.manAnalytics.userRegister(result.userId)

        showToast("注册成功",Toast.LENGTH_SHORT)
        SpConstant.token = result.token
        SpConstant.userID = result.userId
        SpConstant.login = true
        ActivityUtils.finishAllActivities()
        startActivity(FistInputDataActivity::class.java)
    }

    override fun registError() {
        code_edit_view.clearText()
    }

    override fun afterTextChanged(text: String?) {
        // Acts only at exactly six characters, so deleting down to five does nothing. The code is
        // read again from the view.
        if (text?.length == 6){
            val code = code_edit_view.text.toString()
            when(type){
                TYPE_PWD->{
                    val intent = Intent(mContext,SetPassWordActivity::class.java)
                    intent.putExtra("phone",phone)
                    intent.putExtra("code",code)
                    // The password screen receives type 2 here and type 3 in the TYPE_PWD_NEW
                    // branch, with the same phone and code extras.
                    intent.putExtra("type",2)
                    startActivityForResult(intent,10001)
                }
                TYPE_PHONE->{
                    presenter.checkVerifyCode(code)
                }
                TYPE_PWD_REGIST->{
                    val enity = RegistEnity()
                    enity.name = phone
                    // The stored password is hashed with MD5Encryption before it is sent, so this
                    // type needs the "password" extra.
                    enity.password = MD5Encryption.MD5(password)
                    enity.phone = phone
                    enity.role = "user"
                    enity.authcode = code
                    presenter.regist(enity)
                }
                TYPE_PWD_NEW->{ //设置新密码
                    val intent = Intent(mContext,SetPassWordActivity::class.java)
                    intent.putExtra("phone",phone)
                    intent.putExtra("code",code)
                    intent.putExtra("type",3)
                    startActivityForResult(intent,10001)
                }
                TYPE_FAMILY_REGIST->{
                    val entity = FamilyRegistEnity()
                    entity.phone = phone
                    entity.verifyCode = code
                    // This type needs the "familyId" extra.
                    presenter.familyRegist(familyId!!,entity)
                }
            }
        }
    }

    override fun familyRegistResult() {
        showToast("您已成功帮您的家人注册 ",Toast.LENGTH_SHORT)
        // Posts the "Bb" event on the bus so other screens can react to the new family member.
        Bus.send(PostEventBus("Bb"))
        if (intentType  == AddUserTypeActivity.FAMILY_ADD){
            // The false flag keeps the target activity open and finishes only the screens above
            // it.
            ActivityUtils.finishToActivity(FamilyManageListActivity::class.java,false)
        }else{
            ActivityUtils.finishToActivity(JianKangActivity::class.java,false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timeDown?.cancle()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result clears the code so it can be entered again; 10001 is the only request this
        // screen starts.
        when(resultCode){
            Activity.RESULT_OK->{
                code_edit_view.clearText()
            }
        }
    }

    override fun input(text: String?) {

    }

    // Values expected in the "type" extra; afterTextChanged branches on them.
    companion object{
        const val TYPE_PWD = 1
        const val TYPE_PHONE = 2
        const val TYPE_PWD_REGIST = 3
        const val TYPE_PWD_NEW = 4
        const val TYPE_FAMILY_REGIST = 5

    }

}
