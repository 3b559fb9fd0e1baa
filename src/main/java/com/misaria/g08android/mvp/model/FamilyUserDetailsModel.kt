/*
 * Handles two actions on one member of a family, outUserFamily and edtUserRemarkFamily. Both need
 * the family id and the member id, go through a FamilyApi proxy from HttpManager, and return the
 * Observable composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FamilyUserDetailsModel : FamilyContracts.FamilyUserDetailModel {
    override fun outUserFamily(familyId: String, memberId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .outUserFamily(familyId, memberId)
                .compose(RxHelper.io_main())
    }

    /**
     * The remark is forwarded unchanged, empty strings included, after familyId and memberId in
     * that order.
     */
    override fun edtUserRemarkFamily(familyId: String, memberId: String, remark: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .edtUserRemarkFamily(familyId, memberId, remark)
                .compose(RxHelper.io_main())

    }
}
