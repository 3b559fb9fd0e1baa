/*
 * Fetches product information for one serial number through JianKangApi.getDeviceDada and returns
 * the composed Observable. Nothing is cached, so each call goes through
 * HttpManager.instance.createApi again and issues its own request.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class BluetoothListFragmentModel : JianKangContracts.BluetoothListFragmentModel {
    override fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).getDeviceDada(serial_number).compose(RxHelper.io_main())
    }
}
