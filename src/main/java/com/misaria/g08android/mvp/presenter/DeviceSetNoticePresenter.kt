/*
 * Reads and changes a device's offline setting: closeOffline and openOffline send the change, and
 * getDeviceOfflineData reads the current state, each through the model from createModel. All three
 * follow one pattern. They register their observer with attachObserver when loading starts, report
 * success through a view callback, show errors as a toast and dismiss the loading dialog when
 * loading finishes.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.DeviceOfflineEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.DeviceSetNoticeModel
import com.en.httputil.helper.RxHttpObserver

class DeviceSetNoticePresenter constructor() : FamilyContracts.DeviceSetNoticePresenter() {


    override fun createModel(): FamilyContracts.DeviceSetNoticeModel {
        return DeviceSetNoticeModel()
    }

    override fun closeOffline(serialNumber: String) {
        getModel().closeOffline(serialNumber)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    view?.closeResult()
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun openOffline(serialNumber: String, time: String) {
        // time goes to the model unchanged together with the serial number, and it is not checked
        // here.
        getModel().openOffline(serialNumber, time)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    // As with closeOffline, the view learns only that the call succeeded, not what
                    // the server returned.
                    view?.openResult()
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun getDeviceOfflineData(serialNumber: String) {
        getModel().getDeviceOfflineData(serialNumber)
            .subscribe(object : RxHttpObserver<DeviceOfflineEntity>() {
                override fun onCompleted(msg: String, entity: DeviceOfflineEntity?) {
                    // A successful reply with a null body throws a NullPointerException at the !!
                    // assertion and never reaches getDataResult.
                    view?.getDataResult(entity!!)
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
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
