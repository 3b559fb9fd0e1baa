/*
 * Works with a device's family placement through FamilyApi. getDeviceInFamily fetches a
 * DeviceInFamilyEntity for a serial number, getFamilyList lists families via getCreateFamilyList,
 * and moveDevice sends the serial number with from and to ids. Nothing here links these results,
 * so the caller must supply from and to itself.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceInFamilyModel : FamilyContracts.DeviceInFamilyModel {
    override fun getFamilyList(): Observable<BaseResponseEntity<List<DeviceChooseFamilyEntity>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getCreateFamilyList().compose(RxHelper.io_main())
    }

    override fun moveDevice(serialNumber: String, from: String, to: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).moveDevice(serialNumber, from, to).compose(RxHelper.io_main())
    }

    override fun getDeviceInFamily(serialNumber: String): Observable<BaseResponseEntity<DeviceInFamilyEntity>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).getDeviceInFamily(serialNumber)
                .compose(RxHelper.io_main())
    }

}
