/*
 * Each method asks HttpManager.instance for a JianKangApi instance, makes one request on it and
 * returns that call's Observable with RxHelper.io_main() composed on. No field holds state, so
 * calls can come in any order and each call yields its own Observable.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangInfoModel : JianKangContracts.JianKangInfoModel {

    override fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>> =
            HttpManager.instance
                    .createApi(JianKangApi::class.java)
                    .getUserInfo(userId).compose(RxHelper.io_main())

    /**
     * Sends the given JianKangEntity for userId. The response is typed BaseResponseEntity<Any>, so
     * callers get no typed payload and can rely only on the wrapper itself.
     */
    override fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>> =
            HttpManager.instance
                    .createApi(JianKangApi::class.java)
                    .setUserInfo(userId, user).compose(RxHelper.io_main())

    override fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>> =
            HttpManager
                    .instance.createApi(JianKangApi::class.java)
                    .getUserJiBinShi(userId).compose(RxHelper.io_main())
}
