/*
 * Second step of the phone-change flow, offering two ways to verify identity. The SMS row opens
 * SendCodeActivity with a "type" extra of 2, and the password row opens CheckPassWordActivity. The
 * password row is shown only when SpConstant.hasPwd() is true, so users without a password see
 * only the SMS option. No data is loaded here.
 */
package com.misaria.g08android.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_set_phone2.*

/**
 * Describe: 绑定手机身份验证
 */
class SetPhoneActivity2 : BaseMvpViewActivity(){

    override fun getActivityLayoutId(): Int =
        R.layout.activity_set_phone2

    override fun initView() {
        super.initView()
        tv_tab_title.text = "身份验证"
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)){ //夜间模式
            BarUtils.setStatusBarLightMode(this,false)
        }else{
            BarUtils.setStatusBarLightMode(this,true)
        }
        view_status_bar.setWidthHeight(view_status_bar.width,BarUtils.getStatusBarHeight())
        // GONE, unlike INVISIBLE, removes the row from layout so it takes no space.
        if (SpConstant.hasPwd()){  //有设置密码
            layou_pwd.visibility = View.VISIBLE
        }else{
            layou_pwd.visibility = View.GONE
        }
    }

    override fun initData() {

    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        layou_phone.setOnClickListener {
            val intent = Intent(mContext,SendCodeActivity::class.java)
            // The receiving screen has to read the same "type" key to see the value 2.
            intent.putExtra("type",2)
            startActivity(intent)
        }
        layou_pwd.setOnClickListener {
            startActivity(CheckPassWordActivity::class.java)
        }
    }


}
