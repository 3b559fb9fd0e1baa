/*
 * Saves profile changes and uploads a multipart image part for PassportContracts.UserInfoModel.
 * Each request goes through PassportApi with RxHelper.io_main() applied.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.PassportApi
import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

import okhttp3.MultipartBody

class UserInfoModel : PassportContracts.UserInfoModel {


    override fun setUserInfo(user: UserInfo): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .setUserInfo(user)
            .compose(RxHelper.io_main())
    }


    /**
     * The caller must build the MultipartBody.Part beforehand. It is passed on together with
     * userId, untouched and not inspected here.
     */
    override fun uploadImage(userId:String,part: MultipartBody.Part): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(PassportApi::class.java)
            .uploadPic(userId,part)
            .compose(RxHelper.io_main())
    }


}
