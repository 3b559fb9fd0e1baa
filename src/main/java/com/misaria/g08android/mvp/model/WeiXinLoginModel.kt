/*
 * Covers the third-party login calls. isBind3rd posts an authorization code with its type and role
 * to check whether a binding exists. register3rd posts a token with the role, and isFistInputData
 * loads a user's info by id. The two POST methods build a JSON body from a HashMap with Gson, and
 * all three methods return Observables composed with RxHelper.io_main().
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
 * 三方登录先校验是否绑定
 */
class WeiXinLoginModel:PassportContracts.WeiXinLoginModel{
    override fun isBind3rd(code: String, type: String,role: String): Observable<BaseResponseEntity<TokenResult>> {
        // The role is sent under the key "roleText", not "role", so the server receives
        // {"code":..,"type":..,"roleText":..}.
        val reqMap: HashMap<String?, Any?> = HashMap()
        reqMap["code"] = code
        reqMap["type"] = type
        reqMap["roleText"] = role
        val gson = Gson()
        val jsonData: String = gson.toJson(reqMap)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonData
        )
        return HttpManager.instance.createApi(PassportApi::class.java).loadIsBind3rd(body)
            .compose(RxHelper.io_main())
    }

    override fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
            =HttpManager.instance.createApi(JianKangApi::class.java).getUserInfo(userId).compose(RxHelper.io_main())

    override fun register3rd(token: String,role:String): Observable<BaseResponseEntity<TokenResult>> {
        // Follows the same body pattern as isBind3rd. Here the token is a body field, not a header
        // as in WeiXinBindModel.bind3rd.
        val reqMap: HashMap<String?, Any?> = HashMap()
        reqMap["token"] = token
        reqMap["roleText"] = role
        val gson = Gson()
        val jsonData: String = gson.toJson(reqMap)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonData
        )
        return HttpManager.instance.createApi(PassportApi::class.java).register3rd(body)
            .compose(RxHelper.io_main())
    }
}
