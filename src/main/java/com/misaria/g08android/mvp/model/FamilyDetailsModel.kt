/*
 * Wraps the family-detail requests: loading a family's details, renaming it, deleteFamily,
 * exitFamily, and following or unfollowing a user. Each method creates a FamilyApi proxy via
 * HttpManager, sends exactly one request with its arguments forwarded unchanged and returns the
 * Observable composed with RxHelper.io_main(). Nothing is stored here, so the order of calls is
 * left entirely to the caller.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FamilyDetailsModel : FamilyContracts.FamilyDetailModel {

    /**
     * deleteFamily and exitFamily both take only the family id and return an Any body. They differ
     * only in the FamilyApi method they call.
     */
    override fun deleteFamily(familyId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .deleteFamily(familyId)
                .compose(RxHelper.io_main())
    }

    override fun exitFamily(familyId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .exitFamily(familyId)
                .compose(RxHelper.io_main())
    }

    /**
     * The new name is passed as is; no trimming or empty check happens here.
     */
    override fun familyRename(familyId: String, name: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .familyRename(familyId, name)
                .compose(RxHelper.io_main())
    }

    /**
     * This calls FamilyApi.getFamilyDetails, whose name differs from this contract method's name;
     * the id is forwarded unchanged.
     */
    override fun getFamilyDetail(id: String): Observable<BaseResponseEntity<FamilyDetailsEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getFamilyDetails(id)
                .compose(RxHelper.io_main())
    }

    /**
     * cancelFollow and follow repeat the FocusPeopleModel requests of the same names, and they
     * take a user id rather than a family id.
     */
    override fun cancelFollow(userId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .cancelFollow(userId)
                .compose(RxHelper.io_main())
    }

    override fun follow(userId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .follow(userId)
                .compose(RxHelper.io_main())
    }
}
