/*
 * Backs the followed-people list: loading it, and following or unfollowing a user by id. All three
 * requests use a FamilyApi proxy from HttpManager composed with RxHelper.io_main(). Nothing is
 * cached in this class, so a changed follow state shows only after getData is called again.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.FocusPeopleEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FocusPeopleModel : FamilyContracts.FocusPeopleModel {
    /**
     * The list request takes no arguments.
     */
    override fun getData(): Observable<BaseResponseEntity<List<FocusPeopleEntity>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getFollowList()
                .compose(RxHelper.io_main())
    }

    /**
     * This uses the same endpoint as FamilyDetailsModel.cancelFollow, and only the user id is
     * sent.
     */
    override fun cancelFollow(userId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .cancelFollow(userId)
                .compose(RxHelper.io_main())
    }

    /**
     * follow is the counterpart of cancelFollow and takes the same user id.
     */
    override fun follow(userId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .follow(userId)
                .compose(RxHelper.io_main())
    }
}
