package com.misaria.g08android.ui.login

import com.misaria.g08android.R
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.widget.SplashDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity

/**
 * Launcher. The first start asks for consent to the service agreement and privacy policy: agreeing opens the guide,
 * refusing ends the app. Later starts go to the main screen when logged in, else to the login screen.
 */
class SplashActivity : BaseMvpViewActivity() {

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        if (SpConstant.isFistLogin) {
            SplashDialog(mContext, "服务协议和隐私政策", null, "不同意", "同意") { type ->
                if (type == SplashDialog.BNT_YES) {
                    startActivityThenFinishSelf(GuideActivity::class.java)
                } else {
                    finish()
                }
            }.show()
        } else if (SpConstant.isLogin) {
            startActivityThenFinishSelf(MainActivity::class.java)
        } else {
            startActivityThenFinishSelf(LoginActivity::class.java)
        }
    }

    override fun initEvent() {
    }
}
