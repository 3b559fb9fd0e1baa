/*
 * Loads family members and a paged list of member-room health records. Each request goes through
 * an API fetched from HttpManager.instance on that call, with RxHelper.io_main() composed on.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.FamilyApi
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangModel : FamilyContracts.JianKangModel {

    override fun getMembers(isSelf: Boolean, serialNumber: String?): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>> =
            HttpManager.instance.createApi(FamilyApi::class.java)
                    .getAllMembers(isSelf, serialNumber)
                    .compose(RxHelper.io_main())

    /**
     * page_index and page_size are forwarded unchecked, so zero or negative values reach the
     * server as given. This class keeps no paging position, so the caller must track which
     * page_index comes next.
     */
    override fun getJiankangData(userId: String, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<JiankangMemberRoomEntity>>> =
            HttpManager.instance
                    .createApi(JianKangApi::class.java)
                    .getJianKangDatas(userId, page_index, page_size).compose(RxHelper.io_main())
}
