/*
 * Handles four device requests: loading details and product data by serial number, and unbinding
 * or renaming by device id. Each method subscribes an RxHttpObserver to the model's stream. The
 * observer calls attachObserver with itself when loading starts and sends the payload to a
 * matching view callback on completion. Errors appear as a long toast. Only unbind and rename open
 * the loading dialog at start, yet all four dismiss it when loading finishes.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.DeviceDetailsEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.DeviceDetailsModel
import com.en.httputil.helper.RxHttpObserver

class DeviceDetailsPresenter : JianKangContracts.DeviceDetailsPresenter() {
    override fun createModel(): JianKangContracts.DeviceDetailsModel = DeviceDetailsModel()

    /**
     * A null details payload throws NullPointerException instead of reaching
     * getDeviceDetailsResult. On error the dialog is dismissed in onError as well as in
     * onLoadingFinish.
     */
    override fun getDeviceDetails(serial_number: String) {
        model.getDeviceDetails(serial_number).subscribe(object : RxHttpObserver<DeviceDetailsEntity>(){
            override fun onCompleted(msg: String, entity: DeviceDetailsEntity?) {
                view?.getDeviceDetailsResult(entity ?: throw NullPointerException())
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
                view?.dismissLoadingDialog()
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    /**
     * Completion alone triggers unbindResult and the entity is ignored. Unlike the two reads, this
     * request shows the loading dialog when it starts.
     */
    override fun deviceUnbind(deviceId: String) {
        model.deviceUnbind(deviceId).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String, entity: Any?) {
                view?.unbindResult()
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getDeviceData(serial_number: String) {
        model.getDeviceData(serial_number).subscribe(object : RxHttpObserver<ProductAddInfo>(){
            // Unlike getDeviceDetails, this passes the product payload on even when it is null, so
            // getProductResult has to accept a null ProductAddInfo.
            override fun onCompleted(msg: String, entity: ProductAddInfo?) {
                view?.getProductResult(entity)
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    /**
     * Works like deviceUnbind: the dialog opens at start, and renameResult fires on completion
     * without any data.
     */
    override fun deviceRename(deviceId: String, deviceName: String) {
        model.deviceRename(deviceId, deviceName).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String, entity: Any?) {
                view?.renameResult()
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }
}
