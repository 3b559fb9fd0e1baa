/*
 * Handles a device's offline settings through FamilyApi, each call keyed by serial number.
 * getDeviceOfflineData reads a DeviceOfflineEntity, openOffline also sends a time string, and
 * closeOffline sends only the serial number. The model caches nothing, so reading after an open or
 * close always issues a fresh request.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.DeviceOfflineEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceSetNoticeModel : FamilyContracts.DeviceSetNoticeModel {
    override fun closeOffline(serialNumber: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).closeOffline(serialNumber).compose(RxHelper.io_main())
    }

    override fun getDeviceOfflineData(serialNumber: String): Observable<BaseResponseEntity<DeviceOfflineEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getDeviceOfflineData(serialNumber).compose(RxHelper.io_main())
    }

    /**
     * The time string is passed through unchanged, with no format check in this method.
     */
    override fun openOffline(serialNumber: String, time: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).openOffline(serialNumber, time)
                .compose(RxHelper.io_main())
    }

}
