/*
 * Serves the health-data input flow with three requests. One posts a JianKangInputEntity, one
 * lists family members through FamilyApi, and one lists earlier input records for a user. Each
 * builds its API from HttpManager.instance on every call and composes RxHelper.io_main() onto the
 * Observable. The class holds no state.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JianKangInputDataListEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangInputModel : JianKangContracts.JiankangInputModel {

    override fun inputJianKangData(data: JianKangInputEntity): Observable<BaseResponseEntity<Any>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .inputJianKangData(data).compose(RxHelper.io_main())

    /**
     * serialNumber is nullable here and is passed to FamilyApi.getAllMembers unchanged, null
     * included, unlike JianKangMainModel.getAllMembers, which only accepts a non-null value.
     */
    override fun getAllMembers(isSelf: Boolean, serialNumber: String?): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>> =
            HttpManager.instance.createApi(FamilyApi::class.java)
                    .getAllMembers(isSelf, serialNumber)
                    .compose(RxHelper.io_main())

    override fun getInputDataList(userId: String): Observable<BaseResponseEntity<List<JianKangInputDataListEntity>>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .getJianKangInputDataList(userId).compose(RxHelper.io_main())
}
