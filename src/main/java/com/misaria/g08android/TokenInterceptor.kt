/*
 * Adds the saved bearer token to outgoing requests and checks each response body for an
 * expired-login code. When that code appears, it shows a toast and clears the preferences store,
 * carrying a few update and first-use flags over. It then clears the push alias and notifications,
 * finishes every activity and opens the login screen in a new task. The response goes back to the
 * caller in either case.
 */
package com.misaria.g08android

import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.misaria.g08android.ui.login.LoginActivity
import com.en.httputil.entity.BaseResponseStatusEntity
import com.en.libcommon.sp.SpConstant
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.xx.baseuilibrary.util.MyToastUitils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset

class TokenInterceptor : Interceptor {

    private val TAG = "TokenInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request();
        val response: Response
        // With no stored token the request is sent as is. A request that already has an
        // Authorization header is also left alone, so a header set by the caller is kept.
        if (TextUtils.isEmpty(SpConstant.token)) {
            response = chain.proceed(original) as Response
        } else {
            if (original.header("Authorization") != null) {
                response = chain.proceed(original) as Response
            } else
                response = chain.proceed(original.newBuilder()
                    .addHeader("Authorization", "Bearer ${SpConstant.token}")
                    .build()) as Response
        }
        // Runs for any response whose body reports expiry, whether or not a token was attached.
        if (isTokenExpired(response)) {
            MyToastUitils.show(null, "登录已过期，请重新登录", 2)
            // Keep these values across the logout reset of the preferences
            val isShowUpdateDialog = SpConstant.isShowUpdateDialog
            val updateTime = SpConstant.updateTime
            val updateVersionCode = SpConstant.updateVersionCode
            val isFistInJoin = SpConstant.isFistInJoin
            val isFistWCData = SpConstant.isFistWCData
            val isFistJianKangData = SpConstant.isFistJianKangData
            // Clears the default preferences store, so the values read above are written back
            // right after; isFistLogin is set to false rather than restored.
            SPUtils.getInstance().clear()

            SpConstant.isShowUpdateDialog = isShowUpdateDialog
            SpConstant.updateTime = updateTime
            SpConstant.updateVersionCode = updateVersionCode
            SpConstant.isFistLogin = false
            SpConstant.isFistInJoin = isFistInJoin
            SpConstant.isFistWCData = isFistWCData
            SpConstant.isFistJianKangData = isFistJianKangData
            JPushInterface.setAlias(Utils.getApp(), 0, null)
            JPushInterface.clearLocalNotifications(Utils.getApp())
            JPushInterface.clearAllNotifications(Utils.getApp())
            // Activities are finished before the login screen starts. NEW_TASK is required because
            // the start uses the application context rather than an activity.
            ActivityUtils.finishAllActivities()
            val intent = Intent(Utils.getApp(), LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ActivityUtils.startActivity(intent)
        }
        return response
    }

    // A successful response with errcode "-4" means the login has expired
    private fun isTokenExpired(response: Response): Boolean {
        try {
            if (response.isSuccessful) {
                return response.body()!!.let { body ->
                    val source = body.source()
                    // Asking for Long.MAX_VALUE bytes buffers the whole body. Reading a clone of
                    // the buffer leaves the original bytes in place, so the caller can still read
                    // the body.
                    source.request(java.lang.Long.MAX_VALUE)
                    val buffer = source.buffer()
                    val buf = buffer.clone()
                    // UTF-8 is used when the content type is missing or gives no charset.
                    var charset = Charset.forName("UTF-8")
                    body.contentType()?.let {
                        charset = it.charset(charset)
                    }

                    val string = buf.readString(charset)
                    // Gson returns null for an empty body; errcode is then null and the result is
                    // false.
                    val baseResponseStatusEntity = Gson().fromJson(string, BaseResponseStatusEntity::class.java)
                    when (baseResponseStatusEntity?.errcode) {
                        "-4" ->
                            return true
                        else -> return false
                    }

                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
        // Non-2xx responses and read or parse failures all count as not expired.
        return false
    }
}
