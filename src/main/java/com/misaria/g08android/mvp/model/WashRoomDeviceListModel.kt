/*
 * Loads washroom lists and statistics scoped to one device serial number for
 * G08Contracts.WashRoomDeviceListModel. The three list methods share one shape: seria_number,
 * page_index and page_size go unchanged to the matching G08Api getDevice…WashroomList call, and
 * each result is composed with RxHelper.io_main(). getStatistics pairs the same serial number with
 * a type string instead of paging values. The class keeps no fields, so each call builds its
 * request independently.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.entity.StatisticsEntity
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class WashRoomDeviceListModel :G08Contracts.WashRoomDeviceListModel {

    /**
     * Paging values are not checked or adjusted. A page_size of 0 or a negative page_index reaches
     * the API as is.
     */
    override fun getAllWashroomList(
        seria_number: String,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {

        return HttpManager.instance.createApi(G08Api::class.java)
            .getDeviceAllWashroomList(seria_number, page_index, page_size)
            .compose(RxHelper.io_main())
    }

    override fun getFeedBackWashroomList(
        seria_number: String,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getDeviceFeedBackWashroomList(seria_number, page_index, page_size)
            .compose(RxHelper.io_main())
    }

    override fun getMineWashroomList(
        seria_number: String,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getDeviceMineWashroomList(seria_number, page_index, page_size)
            .compose(RxHelper.io_main())
    }

    override fun getStatistics(
        seria_number: String,
        type: String
    ): Observable<BaseResponseEntity<StatisticsEntity>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getStatistics(seria_number,type)
            .compose(RxHelper.io_main())
    }



}
