/*
 * Serves device detail work with four requests keyed by serial number: details come from G08Api,
 * while unbind, product data and rename go to JianKangApi. Each method obtains its API through
 * HttpManager and composes the result with RxHelper.io_main(). No state is shared, so the client
 * side imposes no call order.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.entity.DeviceDetailsEntity
import com.misaria.g08android.entity.DeviceName
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceDetailsModel : JianKangContracts.DeviceDetailsModel {
    override fun getDeviceDetails(serial_number: String): Observable<BaseResponseEntity<DeviceDetailsEntity>> {
        return HttpManager.instance.createApi(G08Api::class.java).getDeviceDetails(serial_number).compose(RxHelper.io_main())
    }
    override fun deviceUnbind(serial_number: String): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).deviceUnbind(serial_number).compose(RxHelper.io_main())
    }

    override fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>> {
        return HttpManager.instance.createApi(JianKangApi::class.java).getDeviceDada(serial_number).compose(RxHelper.io_main())
    }

    /**
     * Wraps the plain name in a DeviceName because deviceRename takes that object rather than a
     * String. For example, "Kitchen" becomes a DeviceName whose name is "Kitchen".
     */
    override fun deviceRename(serial_number: String, deviceName: String): Observable<BaseResponseEntity<Any>> {

        val name = DeviceName()
        name.name = deviceName

        return HttpManager.instance.createApi(JianKangApi::class.java).deviceRename(serial_number, name).compose(RxHelper.io_main())
    }
}
