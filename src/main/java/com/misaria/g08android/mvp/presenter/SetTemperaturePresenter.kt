/*
 * Fetches the MQTT connection info and a device's MQTT room configuration through
 * SetTemperatureModel and passes each result to the view. The two requests share one loading
 * dialog. getMqttData opens it, and getMqttConfig's onLoadingFinish closes it, so a successful
 * data request leaves the dialog showing until a config request finishes. Errors from either
 * request are toasted with the raw message.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.MqttDataRoomEntity
import com.misaria.g08android.entity.MqttInfoEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.model.SetTemperatureModel
import com.en.httputil.helper.RxHttpObserver

class SetTemperaturePresenter : G08Contracts.SetTemperaturePresenter() {

    /**
     * The loading dialog opened here is dismissed by this request only when it fails. Otherwise,
     * only getMqttConfig's onLoadingFinish closes it.
     */
    override fun getMqttData() {
        model.getMqttData()
                .subscribe(object : RxHttpObserver<MqttInfoEntity>() {
                    override fun onCompleted(msg: String?, entity: MqttInfoEntity?) {
                        // entity is asserted non-null, so a success without an MqttInfoEntity
                        // throws instead of calling the view.
                        view?.getMqttDataSucceed(entity!!)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.dismissLoadingDialog()
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                        view?.showLoadingDialog()
                    }

                    // Left empty, so after success the dialog stays up for the config request.
                    override fun onLoadingFinish() {
                    }
                })
    }

    override fun getMqttConfig(seria_number: String) {
        model.getMqttConfig(seria_number)
                .subscribe(object : RxHttpObserver<MqttDataRoomEntity>() {
                    override fun onCompleted(msg: String?, entity: MqttDataRoomEntity?) {
                        // Same non-null assertion as above, here on the MqttDataRoomEntity.
                        view?.getMqttConfigSucceed(entity!!)
                    }

                    // Unlike getMqttData's error path, this one does not dismiss the dialog;
                    // onLoadingFinish below closes it.
                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    // No dialog is opened here; the one left up by getMqttData is reused.
                    override fun onLoadingStart() {
                        attachObserver(this)

                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }
                })
    }

    override fun createModel() = SetTemperatureModel()
}
