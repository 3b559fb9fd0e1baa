/*
 * Groups the code-entry requests: sending a verification code to a phone, checking an entered
 * code, registering an account, and registering within a family. familyRegist goes to FamilyApi
 * while the other three go to PassportApi. Each builds its proxy through HttpManager and returns
 * the Observable composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.FamilyRegistEnity
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class InputCodeModel : PassportContracts.InputCodeModel {
    override fun familyRegist(familyId: String, body: FamilyRegistEnity): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).familyRegist(familyId, body)
                .compose(RxHelper.io_main())
    }

    /**
     * Only regist yields data, a TokenResult; the other three methods return an Any body.
     */
    override fun regist(enity: RegistEnity): Observable<BaseResponseEntity<TokenResult>> {
        return HttpManager.instance.createApi(PassportApi::class.java).regist(enity)
                .compose(RxHelper.io_main())
    }

    /**
     * Only the code is sent, with no phone, so this method does not link the code to an earlier
     * verifyCode request.
     */
    override fun checkVerifyCode(verifyCode: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java).checkVerifyCode(verifyCode)
                .compose(RxHelper.io_main())
    }

    /**
     * This is the same PassportApi.loadVerifyCode call as FamilyAddMemberPhoneModel.verifyCode.
     */
    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java).loadVerifyCode(phone)
                .compose(RxHelper.io_main())
    }
}
