/*
 * Runs two device requests through the model: binding a device from a request body, and querying
 * its bind status from network and address values plus a serial number. Each observer calls
 * attachObserver with itself when loading starts and reports to the view through separate success
 * and fail callbacks. Neither request opens the loading dialog here, but both dismiss it when
 * loading finishes.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.model.DeviceConnetModel
import com.en.httputil.helper.RxHttpObserver

class DeviceConnetPresenter : G08Contracts.DeviceConnetPresenter() {
    override fun createModel(): G08Contracts.DeviceConnetModel = DeviceConnetModel()

    override fun bindG08(body: G08BindEntity) {
        model.bindG08(body).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String, entity: Any?) {
                view?.bindG08ResultSucceed()
            }

            // On a failed bind the view gets a long toast first and then bindG08ResultFail.
            override fun onError(error: String, code: String) {
                view?.showToast(error, Toast.LENGTH_LONG)
                view?.bindG08ResultFail()
            }

            override fun onLoadingStart() {
              attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getBindG08Status(
        bssid: String,
        phoneAddress: String,
        deviceAddress: String?,
        serialNumber: String
    ) {
        model.getBindG08Status(bssid, phoneAddress, deviceAddress, serialNumber)
            .subscribe(object : RxHttpObserver<String>(){
                // The status string must not be null: a null payload throws NullPointerException
                // instead of reaching the view. An error goes to the fail callback with its
                // message and shows no toast.
                override fun onCompleted(msg: String, entity: String?) {
                    view?.getBindG08StatusResultSucceed(entity ?: throw NullPointerException())
                }

                override fun onError(error: String, code: String?) {
                    view?.getBindG08StatusResultFail(error)
                }

                override fun onLoadingStart() {
                   attachObserver(this)
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }
}
