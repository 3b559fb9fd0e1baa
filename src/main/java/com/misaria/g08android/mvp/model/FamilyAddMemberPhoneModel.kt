/*
 * Serves the add-by-phone flow by mixing PassportApi and FamilyApi calls. It can request a
 * verification code for a phone, look up a user by phone in a family, and invite that member.
 * Every method creates its API proxy through HttpManager, makes one call and returns it composed
 * with RxHelper.io_main(). The class has no fields.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FamilyAddMemberPhoneModel : FamilyContracts.FamilyAddPhoneModel {
    /**
     * The code request goes to PassportApi.loadVerifyCode, not FamilyApi, and takes no family id.
     */
    override fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
                .loadVerifyCode(phone)
                .compose(RxHelper.io_main())
    }

    /**
     * This is the same request as FamilyAddMemberModel.invitationUser, so a change to one should
     * be matched in the other.
     */
    override fun invitationUser(familyId: String, memberId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .invitationUser(familyId, memberId)
                .compose(RxHelper.io_main())
    }

    override fun getUserToPhone(familyId: String, phone: String): Observable<BaseResponseEntity<FamilyAddMemberToPhoneEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getUserToPhone(familyId,phone)
                .compose(RxHelper.io_main())
    }
}
