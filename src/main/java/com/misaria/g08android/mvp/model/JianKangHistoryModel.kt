/*
 * Fetches a page of JianKangHistoryEntity records for one sensor type and user from
 * JianKangApi.getJianKangHistory, composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangHistoryModel : JianKangContracts.JianKangHistoryModel {
    /**
     * Unlike the detail requests, userId is non-null here, and page_index and page_size go to the
     * server unchecked.
     */
    override fun getHistory(sensor_type: String, userId: String, page_index: Int, page_size: Int
    ): Observable<BaseResponseEntity<List<JianKangHistoryEntity>>> {
        return HttpManager.instance.createApi(JianKangApi::class.java)
                .getJianKangHistory(sensor_type, userId, page_index, page_size)
                .compose(RxHelper.io_main())
    }
}
