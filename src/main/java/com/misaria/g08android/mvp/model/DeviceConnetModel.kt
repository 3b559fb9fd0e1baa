/*
 * Wraps two G08Api calls: bindG08 sends a G08BindEntity, and getBindG08Status queries by bssid,
 * phone address, device address and serial number. Neither method reads the other's result here,
 * and both return their composed Observable directly.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class DeviceConnetModel : G08Contracts.DeviceConnetModel {

    override fun bindG08(body: G08BindEntity): Observable<BaseResponseEntity<Any>> {
        return HttpManager.instance.createApi(G08Api::class.java).bindG08(body).compose(RxHelper.io_main())
    }

    /**
     * deviceAddress may be null and is forwarded unchanged.
     */
    override fun getBindG08Status(bssid: String, phoneAddress: String, deviceAddress: String?, serialNumber: String): Observable<BaseResponseEntity<String>> {
        return HttpManager.instance.createApi(G08Api::class.java).getBindG08Status(bssid, phoneAddress, deviceAddress, serialNumber).compose(RxHelper.io_main())
    }
}
