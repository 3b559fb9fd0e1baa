/*
 * Loads paged washroom lists for G08Contracts.WashRoomListModel through three G08Api calls: all,
 * mine and feedback. Unlike WashRoomDeviceListModel, these calls take no serial number. Each
 * passes page_index and page_size unchanged and composes the Observable with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class WashRoomListModel : G08Contracts.WashRoomListModel {
    override fun getAllWashroomList(
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getAllWashroomList(page_index, page_size)
            .compose(RxHelper.io_main())

    }

    override fun getMineWashroomList(
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getMineWashroomList(page_index, page_size)
            .compose(RxHelper.io_main())
    }

    /**
     * latest is forwarded as the first argument, ahead of the paging values. Only this list takes
     * such a flag.
     */
    override fun getFeedBackWashroomList(
        latest: Boolean,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<WashRoomEntity>>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getFeedBackWashroomList(latest, page_index, page_size)
            .compose(RxHelper.io_main())
    }


}
