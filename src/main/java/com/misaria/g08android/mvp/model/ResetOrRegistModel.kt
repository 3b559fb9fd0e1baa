/*
 * Carries the registration, password-set and password-reset requests for
 * PassportContracts.ResetOrRegistModel. Each builds its request on a PassportApi instance obtained
 * through createApi on every call and composes the result with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.ResetPwdEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class ResetOrRegistModel : PassportContracts.ResetOrRegistModel {
    override fun regist(enity: RegistEnity): Observable<BaseResponseEntity<TokenResult>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .regist(enity)
            .compose(RxHelper.io_main())
    }

    /**
     * oldPWD is nullable and is forwarded as-is, null included, alongside newPWD.
     */
    override fun setpwd(
        oldPWD: String?,
        newPWD: String
    ): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .setPwd(oldPWD, newPWD)
            .compose(RxHelper.io_main())
    }

    override fun reset(enity: ResetPwdEnity): Observable<BaseResponseEntity<Any>> {

        // with(enity) unpacks the entity's authcode, phone, newPassword and role as positional
        // arguments. If resetPwd's parameter order changes, this call must be reordered to match.
        return with(enity){
            HttpManager.instance.createApi(PassportApi::class.java)
            .resetPwd(authcode,phone,newPassword,role)
            .compose(RxHelper.io_main())
        }


    }
}
