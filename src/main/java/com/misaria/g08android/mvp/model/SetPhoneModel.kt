/*
 * Handles the two PassportApi calls for PassportContracts.SetPhoneModel: loadVerifyCode for a
 * phone number, and resetPhone with an UpdatePhoneEntity. Each call is composed with
 * RxHelper.io_main(). The two methods share no state, so any order needed between them is up to
 * the caller.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.UpdatePhoneEntity
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class SetPhoneModel : PassportContracts.SetPhoneModel {


    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .loadVerifyCode(phone)
            .compose(RxHelper.io_main())
    }

    override fun setPhone(enity: UpdatePhoneEntity): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .resetPhone(enity)
            .compose(RxHelper.io_main())
    }

}
