/*
 * Wraps the network calls for a paged weekly list screen. Each method asks HttpManager for a
 * JianKangApi client, calls one endpoint and returns that call's Observable after composing it
 * with RxHelper.io_main(). No state is kept between calls, so the methods can be used in any
 * order.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class WeeklyListModel:JianKangContracts.WeeklyListModel{
    /**
     * Passes the caller's paging values to getWeeklyList1 without changing them, and forwards a
     * null userId as it is.
     */
    override fun getWeeklyList(userId: String?, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<WeeklyListEntity>>>
    = HttpManager.instance.createApi(JianKangApi::class.java).getWeeklyList1(userId,page_index,page_size).compose(RxHelper.io_main())


    override fun getWeeklyType(): Observable<BaseResponseEntity<List<WeeklyTypeEntity>>>
      = HttpManager.instance.createApi(JianKangApi::class.java).getWeeklyType().compose(RxHelper.io_main())

    override fun allRed(userId: String?): Observable<BaseResponseEntity<Any>>
    = HttpManager.instance.createApi(JianKangApi::class.java).allRed1(userId).compose(RxHelper.io_main())


    override fun getUnRedWeekly(): Observable<BaseResponseEntity<Int>>
            = HttpManager.instance.createApi(JianKangApi::class.java).getUnRedWeekly1().compose(RxHelper.io_main())

}
