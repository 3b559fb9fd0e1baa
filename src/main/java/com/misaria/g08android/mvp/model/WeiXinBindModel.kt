/*
 * Builds the requests for binding a third-party login to a phone number, fetching user info and
 * requesting a verification code. bind3rd builds a JSON body by hand and sends the token as a
 * bearer header string. The other two methods pass their single argument straight to the API, and
 * every result is composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import com.google.gson.Gson

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 三方登录绑定
 */
class WeiXinBindModel: PassportContracts.WeiXinBindModel {

    override fun bind3rd(
        phone: String,
        tpuid: String,
        token: String,
        authcode: String,
        role: String
    ): Observable<BaseResponseEntity<TokenResult>> {
        // The body carries only tpuid, phone and authcode; the token travels in the header string
        // instead.
        val reqMap: HashMap<String?, Any?> = HashMap()
        reqMap["tpuid"] = tpuid
        reqMap["phone"] = phone
        reqMap["authcode"] = authcode
        val gson = Gson()
        val jsonData: String = gson.toJson(reqMap)
        // Gson turns the map into a JSON object such as {"tpuid":"a","phone":"b","authcode":"c"},
        // which is sent as UTF-8 JSON. HashMap does not fix the key order.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonData
        )
        // For token "abc" the first argument is "Bearer abc".
        return HttpManager.instance.createApi(PassportApi::class.java).loadBind3rd("Bearer $token",body)
            .compose(RxHelper.io_main())
    }

    override fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
            =HttpManager.instance.createApi(JianKangApi::class.java).getUserInfo(userId).compose(RxHelper.io_main())

    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java).loadVerifyCode(phone)
            .compose(RxHelper.io_main())
    }


}
