/*
 * Covers sign-in: it requests a phone verification code, offers two login variants, loads a user's
 * JianKangEntity, and checks or registers third-party binding. Most calls hand typed arguments to
 * PassportApi. The two third-party calls instead build a JSON RequestBody themselves with Gson.
 * Every result is composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.LoginEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import com.google.gson.Gson

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

class LoginModel : PassportContracts.LoginModel {
    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> =
            HttpManager.instance.createApi(PassportApi::class.java).loadVerifyCode(phone).compose(RxHelper.io_main())

    override fun login(enity: LoginEnity): Observable<BaseResponseEntity<TokenResult>> =
            HttpManager.instance.createApi(PassportApi::class.java).userLogin(enity).compose(RxHelper.io_main())

    override fun phoneLogin(enity: LoginEnity): Observable<BaseResponseEntity<TokenResult>> =
            HttpManager.instance.createApi(PassportApi::class.java).userPhoneLogin(enity).compose(RxHelper.io_main())

    /**
     * Issues the same JianKangApi.getUserInfo request as JianKangInfoModel.getUserInfo and yields
     * the JianKangEntity for userId.
     */
    override fun getJiankangData(userId: String): Observable<BaseResponseEntity<JianKangEntity>> =
            HttpManager.instance.createApi(JianKangApi::class.java).getUserInfo(userId).compose(RxHelper.io_main())

    override fun isBind3rd(code: String, type: String, role: String): Observable<BaseResponseEntity<TokenResult>> {
        // The role argument is sent under the key roleText, not role. HashMap gives no key order,
        // which a JSON object does not need.
        val map = hashMapOf("code" to code, "type" to type, "roleText" to role)
        val json = Gson().toJson(map)
        // The charset in the media type makes OkHttp encode json as UTF-8. A new Gson and a new
        // body are built on every call.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return HttpManager.instance.createApi(PassportApi::class.java).loadIsBind3rd(body).compose(RxHelper.io_main())
    }

    override fun register3rd(token: String, role: String): Observable<BaseResponseEntity<TokenResult>> {
        // Uses the same body scheme as isBind3rd, carrying token and roleText.
        val map = hashMapOf("token" to token, "roleText" to role)
        val json = Gson().toJson(map)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return HttpManager.instance.createApi(PassportApi::class.java).register3rd(body).compose(RxHelper.io_main())
    }
}
