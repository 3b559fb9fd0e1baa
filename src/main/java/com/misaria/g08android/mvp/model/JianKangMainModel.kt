/*
 * Gathers the requests behind one screen from three services: the device list and members come
 * from FamilyApi, a member-room record from JianKangApi, and banners from NewsApi. No request uses
 * another's result, so a caller may fire them in any order or together. Each gets an API from
 * HttpManager.instance and has RxHelper.io_main() composed onto its Observable.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.api.NewsApi
import com.misaria.g08android.entity.BannerEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangMainModel : FamilyContracts.JianKangMainModel {
    override fun getDeviceList(familyId: String?): Observable<BaseResponseEntity<List<DeviceEntity>>> = HttpManager
            .instance.createApi(FamilyApi::class.java)
            .getDeviceList(familyId)
            .compose(RxHelper.io_main())

    /**
     * Takes no user argument, unlike JianKangModel's paged method of the same name. It yields a
     * single JiankangMemberRoomEntity rather than a list.
     */
    override fun getJiankangData(): Observable<BaseResponseEntity<JiankangMemberRoomEntity>> =
            HttpManager.instance
                    .createApi(JianKangApi::class.java)
                    .getJianKangDatas().compose(RxHelper.io_main())

    override fun getBanner(): Observable<BaseResponseEntity<List<BannerEntity>>> =
            HttpManager.instance
                    .createApi(NewsApi::class.java)
                    .getBanner()
                    .compose(RxHelper.io_main())

    override fun getAllMembers(isSelf: Boolean, serialNumber: String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>> =
            HttpManager.instance.createApi(FamilyApi::class.java)
                    .getAllMembers(isSelf, serialNumber)
                    .compose(RxHelper.io_main())
}
