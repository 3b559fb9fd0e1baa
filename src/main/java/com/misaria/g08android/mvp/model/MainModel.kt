/*
 * Bundles six independent requests: an app update check, unread message and weekly counts, the
 * newest G08Api data, joining a family by id, and the device list. Each is a single request on an
 * API from HttpManager.instance with RxHelper.io_main() composed on. Callers may run them in any
 * order, and the class keeps no state.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.CommonApi
import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.G08Api
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.NewDataWCEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class MainModel : CommonContracts.MainModel {
    override fun updateCheck(): Observable<BaseResponseEntity<AppUpdateEntity>> =
            HttpManager.instance.createApi(CommonApi::class.java)
                    .updateCheck("YOUR_APP_ID")
                    .compose(RxHelper.io_main())

    /**
     * The filter argument is fixed to all, so callers cannot ask for a narrower count through this
     * method.
     */
    override fun getUnRedMsg(): Observable<BaseResponseEntity<Int>> =
            HttpManager.instance.createApi(CommonApi::class.java)
                    .getUnreadMessageCount("all").compose(RxHelper.io_main())

    override fun getNewWcData(): Observable<BaseResponseEntity<NewDataWCEntity>> =
            HttpManager.instance.createApi(G08Api::class.java)
                    .getNewDataWC()
                    .compose(RxHelper.io_main())

    /**
     * id is forwarded unchanged, and the join result comes back typed as JoinEntity.
     */
    override fun joinFamily(id: String): Observable<BaseResponseEntity<JoinEntity>> =
            HttpManager.instance.createApi(FamilyApi::class.java)
                    .joinFamily(id).compose(RxHelper.io_main())

    override fun getUnRedWeekly(): Observable<BaseResponseEntity<Int>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .getUnRedWeekly().compose(RxHelper.io_main())

    /**
     * Always passes null as the family id, unlike JianKangMainModel.getDeviceList, which forwards
     * the caller's value.
     */
    override fun getDeviceList(): Observable<BaseResponseEntity<List<DeviceEntity>>> =
            HttpManager.instance.createApi(FamilyApi::class.java)
                    .getDeviceList(null).compose(RxHelper.io_main())
}
