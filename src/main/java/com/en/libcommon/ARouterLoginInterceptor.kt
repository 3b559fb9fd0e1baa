/*
 * Route interceptor that gates login-only pages. When a route's extra flag equals NEED_LOGIN, it
 * reads the "is_login" preference. If that preference is true the navigation continues; otherwise
 * it opens the login account page and interrupts the original route. Routes without the flag
 * always pass through.
 */
package com.en.libcommon

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils

@Interceptor(priority = 1)
class ARouterLoginInterceptor : IInterceptor {

    /**
     * Set in init; process relies on init having run first.
     */
    private lateinit var mContext: Context

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        if (postcard!!.extra == ARouterUrl.NEED_LOGIN) {
            // A missing preference counts as logged out.
            if (SPUtils.getInstance().getBoolean("is_login", false)) {
                callback!!.onContinue(postcard)
            } else {
                //跳转到登录界面
                val postcard = ARouter.getInstance().build(ARouterUrl.ModuleLogin.AROUTER_URL_LOGIN_LOGINACCONUTACTIVITY)
                postcard.navigation(mContext)
                // The interrupt is reported after the login navigation has been started.
                callback!!.onInterrupt(null)
            }
        } else {
            callback!!.onContinue(postcard)
        }
    }

    override fun init(context: Context?) {
        mContext = context!!
    }
}
