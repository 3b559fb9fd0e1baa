/*
 * Loads sensor detail data from JianKangApi in two response shapes, a list of
 * JianKangDetailsEntity and a list of JianKangDetailsNewEntity. Both take the same five arguments,
 * of which lastDay, userId and serial_number may be null. Both return the call composed with
 * RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class JianKangDetailsModel : JianKangContracts.JianKangDetailsModel {
    /**
     * Null arguments are forwarded as null, and how they are encoded is left to JianKangApi.
     */
    override fun getJianKangDetaile2(sensor_type: String, time_type: String, lastDay: String?, userId: String?, serial_number: String?
    ): Observable<BaseResponseEntity<List<JianKangDetailsNewEntity>>> {
        return HttpManager.instance.createApi(JianKangApi::class.java)
            .getJianKangDetaile2(sensor_type, time_type, lastDay, userId, serial_number)
            .compose(RxHelper.io_main())
    }

    /**
     * This takes the same arguments as getJianKangDetaile2 but calls a different endpoint with a
     * different element type. Keep the order sensor_type, time_type, lastDay, userId,
     * serial_number when editing.
     */
    override fun getJianKangDetaile(sensor_type: String, time_type: String, lastDay: String?, userId: String?, serial_number: String?
    ): Observable<BaseResponseEntity<List<JianKangDetailsEntity>>> {
        val apiServer = HttpManager.instance.createApi(JianKangApi::class.java)
        return apiServer.getJianKangDetaile(sensor_type, time_type, lastDay,userId,serial_number).compose(RxHelper.io_main())
    }


}
