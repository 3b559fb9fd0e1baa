/*
 * Looks up the ProductAddInfo for a serial number for JianKangContracts.ScanQRCodeModel. It
 * forwards serial_number unchanged to JianKangApi.getDeviceDada and composes the result with
 * RxHelper.io_main(). No parsing or checks happen here.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class ScanQRCodeModel :JianKangContracts.ScanQRCodeModel {
    override fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>> {
        return HttpManager.instance.createApi(JianKangApi::class.java)
            .getDeviceDada(serial_number)
            .compose(RxHelper.io_main())
    }
}
