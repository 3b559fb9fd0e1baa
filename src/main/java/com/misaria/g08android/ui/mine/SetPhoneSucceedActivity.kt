/*
 * Confirmation screen at the end of the phone change, showing the number now held in
 * SpConstant.phone. Both buttons and the system back key call ActivityUtils.finishToActivity with
 * SettingActivity and false. The user therefore returns to SettingActivity instead of stepping
 * back through the earlier verification screens.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_set_phone_succeed.*

/**
 * Describe: 绑定手机成功页
 */
class SetPhoneSucceedActivity : BaseMvpViewActivity(){

    override fun getActivityLayoutId(): Int =
        R.layout.activity_set_phone_succeed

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
        // SetPhoneActivity4 writes the new number with SpConstant.setPhone before opening this
        // screen, so this shows the updated number.
        tv_phone.text = SpConstant.phone
    }

    override fun initEvent() {
        // The false argument keeps SettingActivity itself open; true would close it as well.
        iv_back.setOnClickListener { ActivityUtils.finishToActivity(SettingActivity::class.java,false) }
        btn_next.setOnClickListener { ActivityUtils.finishToActivity(SettingActivity::class.java,false) }
    }

    // super.onBackPressed() is not called, so the system back key does not finish this screen by
    // default. Like both buttons, it closes every activity above SettingActivity.
    override fun onBackPressed() {
        ActivityUtils.finishToActivity(SettingActivity::class.java,false)
    }


}
