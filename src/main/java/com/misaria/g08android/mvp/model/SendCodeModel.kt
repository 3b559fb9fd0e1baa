/*
 * Provides the verification-code and phone-check requests for PassportContracts.SendCodeModel.
 * Both go through PassportApi with RxHelper.io_main() applied.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class SendCodeModel :PassportContracts.SendCodeModel {


    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .loadVerifyCode(phone)
            .compose(RxHelper.io_main())

    }

    /**
     * The second argument is fixed to the literal "user", so callers cannot run this check with
     * any other value for it.
     */
    override fun checkPhone(phone: String): Observable<BaseResponseEntity<Boolean>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .checkPhone(phone,"user")
            .compose(RxHelper.io_main())
    }
}
