/*
 * Fetches the members for a device serial number from FamilyApi.getAllMembers, forwarding the
 * isSelf flag untouched. It returns the list wrapped in BaseResponseEntity after the
 * RxHelper.io_main() transformer.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceChooseModel : FamilyContracts.DeviceChooseModel {
    override fun getMembers(isSelf: Boolean, serialNumber: String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).getAllMembers(isSelf, serialNumber).compose(RxHelper.io_main())
    }

}
