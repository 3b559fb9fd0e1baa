/*
 * Sends the password string to PassportApi.checkPassWord and returns the composed Observable. Its
 * payload is typed Any, so callers can only rely on the BaseResponseEntity envelope, not on a
 * typed result.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class CheckPassWordModel : PassportContracts.CheckPassWordModel {
    override fun checkPassWord(pwd: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java).checkPassWord(pwd).compose(RxHelper.io_main())
    }
}
