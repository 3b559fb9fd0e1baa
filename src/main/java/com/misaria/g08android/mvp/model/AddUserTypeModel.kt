/*
 * Asks FamilyApi to invite a user into the given family and returns that Observable after
 * composing it with RxHelper.io_main(). The model keeps no state.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class AddUserTypeModel : FamilyContracts.AddUserTypeModel {
    override fun inviteUser(familyId: String): Observable<BaseResponseEntity<String>> {
        return HttpManager.instance.createApi(FamilyApi::class.java).inviteUser(familyId).compose(RxHelper.io_main())
    }

}
