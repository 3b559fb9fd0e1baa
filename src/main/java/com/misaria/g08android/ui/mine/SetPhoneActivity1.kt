/*
 * First screen of the phone-change flow. It shows the stored phone number in masked form, the next
 * button opens SetPhoneActivity2, and back just finishes.
 */
package com.misaria.g08android.ui.mine

import android.graphics.Color
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.en.libcommon.sp.SpConstant
import com.en.libcommon.utils.PhoneUtils
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_set_phone1.*

/**
 * Describe: 原始手机号验证
 */
class SetPhoneActivity1 : BaseMvpViewActivity() {

    override fun getActivityLayoutId(): Int =
        R.layout.activity_set_phone1

    override fun initView() {
        super.initView()
        tv_tab_title.text = "绑定手机"
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        // In dark mode, light-mode status bar is turned off so the icons are light; otherwise it
        // is on so the icons are dark and still visible.
        if (MyUtils.getDarkModeStatus(mContext)){ //夜间模式
            BarUtils.setStatusBarLightMode(this,false)
        }else{
            BarUtils.setStatusBarLightMode(this,true)
        }
        // The status bar was made transparent above, so this spacer takes the status bar's height
        // and the content starts below it.
        view_status_bar.setWidthHeight(view_status_bar.width,BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        tv_phone.text = PhoneUtils.HideMobile(SpConstant.phone)
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        btn_next.setOnClickListener { startActivity(SetPhoneActivity2::class.java) }
    }

}
