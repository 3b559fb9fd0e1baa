/*
 * Supplies the message-type list and the message-disposal request for
 * CommonContracts.MessageModel. Each is a CommonApi Observable run through RxHelper.io_main(), and
 * the class holds no fields.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.CommonApi
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class MessageModel : CommonContracts.MessageModel {

    /**
     * Takes no arguments from the caller: the literal "1" is always sent as the only argument to
     * getMessageTypeList.
     */
    override fun getMessageTypeList(): Observable<BaseResponseEntity<List<MessageFirstLevel>>> {
        return HttpManager.instance.createApi(CommonApi::class.java)
            .getMessageTypeList("1")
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

}
