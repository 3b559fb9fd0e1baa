/*
 * Fetches one FAQ entry by id from NewsApi.loadFAQDetail and returns the Observable composed with
 * RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.NewsApi
import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FeedBackDetailsModel : NewsContracts.FeedBackDetailsModel {
    /**
     * The id is sent as given, and a FAQ object comes back wrapped in BaseResponseEntity.
     */
    override fun getDetail(id: String): Observable<BaseResponseEntity<FAQ>> {
        return HttpManager.instance.createApi(NewsApi::class.java)
                .loadFAQDetail(id)
                .compose(RxHelper.io_main())
    }

}
