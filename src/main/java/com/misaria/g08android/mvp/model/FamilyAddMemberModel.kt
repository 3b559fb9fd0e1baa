/*
 * Backs the add-member screen with three family requests: listing candidates for a family, looking
 * up a user by phone within a family, and inviting a member. Each method builds a FamilyApi proxy
 * from the HttpManager singleton, makes one call and returns the resulting Observable passed
 * through RxHelper.io_main(). The class keeps no state between calls.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FamilyAddMemberModel : FamilyContracts.FamilyAddModel {
    /**
     * familyId and memberId are forwarded unchanged, and the body type is Any, so callers only
     * read the response envelope.
     */
    override fun invitationUser(familyId: String, memberId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .invitationUser(familyId, memberId)
                .compose(RxHelper.io_main())
    }

    override fun getAddUserList(familyId: String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getAddUserList(familyId)
                .compose(RxHelper.io_main())
    }

    /**
     * The phone is sent together with familyId. No format check happens here, so an empty or
     * malformed number reaches the server as is.
     */
    override fun getUserToPhone(familyId: String, phone: String): Observable<BaseResponseEntity<FamilyAddMemberToPhoneEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getUserToPhone(familyId,phone)
                .compose(RxHelper.io_main())
    }
}
