/*
 * Lists a user's JianKangHistoryEntity records for one sensor type, page by page, and posts new
 * input records. Both go through JianKangApi with RxHelper.io_main() composed on.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JiankangInputDataListModel : JianKangContracts.JiankangInputDataListModel {

    override fun getDataList(sensor_type: String, userId: String, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<JianKangHistoryEntity>>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .getJianKangInputDataList(sensor_type, userId, page_index, page_size)
                    .compose(RxHelper.io_main())

    /**
     * Issues the same JianKangApi.inputJianKangData request as
     * JianKangInputModel.inputJianKangData, so a record posted from either class reaches the same
     * endpoint.
     */
    override fun inputJianKangData(data: JianKangInputEntity): Observable<BaseResponseEntity<Any>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .inputJianKangData(data).compose(RxHelper.io_main())
}
