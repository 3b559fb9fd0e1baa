/*
 * Combines four requests around a user. setDataToUser sends a serial number and user id through
 * G08Api, while getUserInfo, setUserInfo and getJiBinShi read or write JianKangEntity data and
 * JiBingShiEntity lists through JianKangApi. Every result is composed with RxHelper.io_main(). The
 * model holds no state, so fetching user info before editing and saving it is left to the caller.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class ECGTestModel : G08Contracts.ECGTestModel {

    override fun setDataToUser(serialNumber: String, userId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(G08Api::class.java).setDataToUser(serialNumber, userId).compose(RxHelper.io_main())
    }

    override fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).setUserInfo(userId, user).compose(RxHelper.io_main())
    }

    override fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).getUserInfo(userId).compose(RxHelper.io_main())
    }

    override fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>> {
        return HttpManager.instance.createApi(JianKangApi::class.java)
                .getUserJiBinShi(userId).compose(RxHelper.io_main())
    }
}
