/*
 * Supports viewing an ECG record. It loads the ECG data for a batch id, plus the user's profile
 * and JiBingShiEntity list, and can save the profile back. Every method builds its JianKangApi
 * from HttpManager.instance and composes RxHelper.io_main(), and no state is kept between calls.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class LookECGImageModel : JianKangContracts.LookECGImageModel {
    /**
     * Makes exactly the same getUserInfo(userId) request as getUserInfo below. Nothing here
     * inspects the returned JianKangEntity, so any first-input decision must be drawn from it by
     * the caller.
     */
    override fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .getUserInfo(userId)
                    .compose(RxHelper.io_main())

    /**
     * batchId is the only key, so this request does not tie the ECG data to a userId.
     */
    override fun getECG(batchId: String): Observable<BaseResponseEntity<ECGDataEntity>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .getECG(batchId).compose(RxHelper.io_main())

    override fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>> =
            HttpManager
                    .instance.createApi(JianKangApi::class.java)
                    .getUserJiBinShi(userId).compose(RxHelper.io_main())

    override fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>> =
            HttpManager.instance.createApi(JianKangApi::class.java)
                    .setUserInfo(userId, user).compose(RxHelper.io_main())

    override fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>> =
            HttpManager.instance
                    .createApi(JianKangApi::class.java)
                    .getUserInfo(userId)
                    .compose(RxHelper.io_main())
}
