/*
 * Feeds a family chooser with two FamilyApi requests: getFamilyList reads families from
 * getCreateFamilyList, and addFamily sends a chosen family id. Both are composed with
 * RxHelper.io_main(). The model holds no state between them, so the caller picks the id and the
 * order.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class ChooseFamilyModel : FamilyContracts.ChooseFamilyModel {

    override fun getFamilyList(): Observable<BaseResponseEntity<List<DeviceChooseFamilyEntity>>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .getCreateFamilyList().compose(RxHelper.io_main())
    }

    override fun addFamily(familyId: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(FamilyApi::class.java)
                .addFamily(familyId).compose(RxHelper.io_main())
    }
}
