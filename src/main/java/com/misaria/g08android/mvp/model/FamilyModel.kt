/*
 * Loads the family room data and adds a family by id. Each goes through a single FamilyApi call
 * created by HttpManager and composed with RxHelper.io_main(). The model stores nothing between
 * calls.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.FamilyRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FamilyModel : FamilyContracts.FamilyModel {
    /**
     * Despite the name, the response body is a single FamilyRoomEntity. The request takes no
     * arguments.
     */
    override fun getFamilyList(): Observable<BaseResponseEntity<FamilyRoomEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getFamilyRoom()
                .compose(RxHelper.io_main())
    }

    /**
     * Only the family id is sent. With an Any body, callers look at the response envelope, not at
     * a payload.
     */
    override fun addFamily(familyId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .addFamily(familyId)
                .compose(RxHelper.io_main())
    }
}
