/*
 * Fetches one user's UserInfo for PassportContracts.MineModel by forwarding userId unchanged to
 * PassportApi.getUserInfo and composing the Observable with RxHelper.io_main(). Nothing is
 * validated or stored here.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class MineModel : PassportContracts.MineModel {


    override fun getUserInfo(userId: String): Observable<BaseResponseEntity<UserInfo>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .getUserInfo(userId)
            .compose(RxHelper.io_main())
    }


}
