/*
 * Wraps two JianKangApi endpoints, a paged weekly list and the allRed call, as Observables
 * composed with RxHelper.io_main(). A new API client is requested from HttpManager on every call,
 * and no state is kept.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class WeeklyModel:JianKangContracts.WeeklyModel{
    /**
     * Calls getWeeklyList, not the getWeeklyList1 used by WeeklyListModel, with the same userId
     * and paging values.
     */
    override fun getWeeklyList(
        userId: String?,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WeeklyListEntity>>> = HttpManager.instance.createApi(JianKangApi::class.java).getWeeklyList(userId,page_index,page_size).compose(RxHelper.io_main())

    /**
     * 全部已读
     */
    override fun allRed(id: String?): Observable<BaseResponseEntity<Any>>
            = HttpManager.instance.createApi(JianKangApi::class.java).allRed(id).compose(RxHelper.io_main())
}
