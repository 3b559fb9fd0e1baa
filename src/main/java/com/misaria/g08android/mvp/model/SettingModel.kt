/*
 * Sends the logout and account-deletion requests for PassportContracts.SettingModel. Neither takes
 * an argument, so which account is affected is not decided in this class. Both go through
 * PassportApi with RxHelper.io_main() applied, and no local state is touched.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class SettingModel : PassportContracts.SettingModel {


    override fun exitLogin(): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .logout()
            .compose(RxHelper.io_main())
    }

    override fun deleteAccount(): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .userDelete()
            .compose(RxHelper.io_main())
    }
}
