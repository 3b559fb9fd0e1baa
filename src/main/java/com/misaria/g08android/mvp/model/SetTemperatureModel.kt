/*
 * Fetches MQTT settings from G08Api for G08Contracts.SetTemperatureModel. One call takes no
 * arguments and returns an MqttInfoEntity; the other is keyed by a serial number and returns an
 * MqttDataRoomEntity. They are independent requests, and both are composed with
 * RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.G08Api
import com.misaria.g08android.entity.MqttDataRoomEntity
import com.misaria.g08android.entity.MqttInfoEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class SetTemperatureModel : G08Contracts.SetTemperatureModel {

    override fun getMqttData(): Observable<BaseResponseEntity<MqttInfoEntity>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getMqttService()
            .compose(RxHelper.io_main())
    }


    /**
     * seria_number is forwarded unchanged; an empty value is not rejected here.
     */
    override fun getMqttConfig(seria_number:String): Observable<BaseResponseEntity<MqttDataRoomEntity>> {
        return HttpManager.instance.createApi(G08Api::class.java)
            .getMqttConfig(seria_number)
            .compose(RxHelper.io_main())
    }



}
