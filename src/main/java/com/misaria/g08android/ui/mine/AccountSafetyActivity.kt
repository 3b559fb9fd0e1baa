/*
 * Shows the account-security screen: a masked phone number, a password entry that leads to a
 * change flow or a set flow, a link to the phone-change screen, and account deletion. The password
 * label and its click target both depend on SpConstant.hasPwd(). initView, onResume and the click
 * handler each check that flag. Deletion asks for confirmation in two dialogs before calling the
 * presenter's deleteAccount. exitSuccess performs the logout. It resets the analytics account,
 * wipes preferences except a few flags, clears push notifications and the alias, and closes every
 * activity before opening the login screen.
 */
package com.misaria.g08android.ui.mine

import android.content.Intent
import android.graphics.Color

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SettingPresenter
import com.misaria.g08android.ui.login.LoginActivity
import com.misaria.g08android.ui.login.SetPassWordActivity
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.en.libcommon.utils.PhoneUtils
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_account_safety.*

class AccountSafetyActivity : BaseMvpViewActivity() {


    fun createPresenter(): PassportContracts.SettingPresenter {
        return SettingPresenter()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_account_safety
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "帐号安全"

        //透明状态栏这句重要
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // In dark mode light mode is turned off so the status bar gets light icons, otherwise dark
        // icons, because the bar itself is transparent.
        val dark = MyUtils.getDarkModeStatus(mContext)
        if (dark) BarUtils.setStatusBarLightMode(this, false) else BarUtils.setStatusBarLightMode(
            this,
            true
        )
        // The placeholder view takes the real status bar height, so the content starts below the
        // transparent bar instead of under it.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        if(SpConstant.hasPwd()){
            tv_pwd.text="修改密码"
        }else{
            tv_pwd.text="设置密码"
        }

    }

    override fun initData() {
        // The stored phone is masked by PhoneUtils.HideMobile before display, and onResume repeats
        // this so a changed number shows on return.
        tv_phone.text = PhoneUtils.HideMobile(SpConstant.getPhone())
    }


    override fun initEvent() {
        iv_back.setOnClickListener { finish() }

        // With a stored password the user goes through SendCodeActivity with type 1, otherwise
        // straight to SetPassWordActivity with type 4.
        tv_pwd.setOnClickListener { if(SpConstant.hasPwd()){
            val intent = Intent(mContext, SendCodeActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }else{
            val intent = Intent(mContext, SetPassWordActivity::class.java)
            intent.putExtra("type", 4)
            startActivity(intent)
        } }

        layou_phone.setOnClickListener { startActivity(SetPhoneActivity1::class.java) }

        // Deletion needs two confirmations, and deleteAccount runs only when both dialog callbacks
        // report 1, the confirm button.
        tv_account.setOnClickListener { CommonDialog(mContext, true,"注销“心相随”APP帐号须知",
            "\n1、删除帐号前请先确保没有绑定设备并已退出所有家庭组；\n\n2、帐号被注销后不可找回，您的健康数据和设备数据无法恢复，再次注册心相随APP将作为新用户登录；\n\n3、请认真考虑谨慎操作，如果仍要注销，请点击下方“确定注销”按钮。",
            "取消","确定注销",{ i: Int ->
                if(i==1){
                    // second confirmation before the account is deleted
                    CommonDialog(mContext, true, "是否仍注销帐号", "", "取消", "注销", { j: Int ->
                        if (j == 1) {
                            createPresenter().deleteAccount()
                        }
                    }).show()
                }
            }
        ).show() }
    }



    fun exitSuccess(){


        // The analytics user is reset to empty strings so later events are not tied to the old
        // account.
        val analytics = MANServiceProvider.getService().getMANAnalytics()
        analytics.updateUserAccount("", "")
        clearSP()
        JPushInterface.clearAllNotifications(this)
        JPushInterface.setAlias(mContext, 0,null)
        // Every activity is finished before the login screen starts, so back navigation cannot
        // reach screens of the logged-out account.
        ActivityUtils.finishAllActivities()
        startActivity(LoginActivity::class.java)
    }
    /**
     * 清除SP数据
     */
    private fun clearSP() {
        // These flags are read before the wipe and written back after it, so they survive logout,
        // while isFistLogin is forced to false rather than restored.
        val isShowUpdate= SpConstant.isShowUpdateDialog
        val updateTime= SpConstant.updateTime
        val versionCode= SpConstant.updateVersionCode
        val fistInJoin= SpConstant.isFistInJoin
        val fistWCData= SpConstant.isFistWCData
        val fistJianKangData = SpConstant.isFistJianKangData
        val sfont=SpConstant.isFont
        SPUtils.getInstance().clear()
        SpConstant.isShowUpdateDialog= isShowUpdate
        SpConstant.updateTime= updateTime
        SpConstant.updateVersionCode= versionCode
        SpConstant.isFistInJoin= fistInJoin
        SpConstant.isFistWCData= fistWCData
        SpConstant.isFistLogin=false
        SpConstant.isFont=sfont
        SpConstant.isFistJianKangData= fistJianKangData



    }

    // The password and phone screens opened from here can change both values, so the label and
    // number are refreshed on each return.
    override fun onResume() {
        super.onResume()
        tv_phone.text= PhoneUtils.HideMobile(SpConstant.getPhone())

        if(SpConstant.hasPwd()){
            tv_pwd.text="修改密码"
        }else{
            tv_pwd.text="设置密码"
        }
    }

}
