/*
 * Gathers device-list data from two APIs: getDeviceList and getAllMembers go to FamilyApi, and
 * getDeviceData goes to JianKangApi. Each call is independent and composed with
 * RxHelper.io_main(). The results therefore arrive as separate streams that the caller must
 * combine.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceModel : JianKangContracts.DeviceModel {
    /**
     * familyId is nullable and is handed to getDeviceList unchanged, so a null id is sent as-is.
     */
    override fun getDeviceList(familyId: String?): Observable<BaseResponseEntity<List<DeviceEntity>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).getDeviceList(familyId).compose(RxHelper.io_main())
    }


    override fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).getDeviceDada(serial_number).compose(RxHelper.io_main())
    }

    override fun getAllMembers(isSelf: Boolean, serialNumber: String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).getAllMembers(isSelf, serialNumber).compose(RxHelper.io_main())
    }


}
