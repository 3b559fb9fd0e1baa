/*
 * Wraps four message and family-invitation requests as RxJava Observables for the
 * CommonContracts.MessageListModel contract. Each method calls HttpManager.instance.createApi for
 * a CommonApi or FamilyApi interface on every invocation, forwards its arguments unchanged and in
 * the same order, and passes the resulting Observable through the transformer returned by
 * RxHelper.io_main(). The class holds no fields, so the methods share no state and impose no call
 * order.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.CommonApi
import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class MessageListModel : CommonContracts.MessageListModel {
    /**
     * page_index and page_size are forwarded exactly as given, with no range check here, so any
     * paging limits are left to the API call.
     */
    override fun getMessageList(
        level: String,
        type: String,
        page_index: Int,
        page_size: Int
    ): Observable<BaseResponseEntity<List<MessageFirstLevel>>> {
        return HttpManager.instance.createApi(CommonApi::class.java)
            .getMessageList(level, type, page_index, page_size)
            .compose(RxHelper.io_main())
    }


    override fun disposeMessage(
        message_id: String,
        entity: ReadStatusEntity
    ): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(CommonApi::class.java)
            .disposeMessage(message_id, entity)
            .compose(RxHelper.io_main())
    }

    override fun agree(id: String): Observable<BaseResponseEntity<JoinEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
            .agree(id)
            .compose(RxHelper.io_main())
    }

    override fun refuse(id: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
            .refuse(id)
            .compose(RxHelper.io_main())
    }

}
