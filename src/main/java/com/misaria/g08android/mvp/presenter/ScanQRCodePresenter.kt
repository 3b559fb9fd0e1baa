/*
 * Looks up product details for a scanned device serial number through ScanQRCodeModel and passes
 * the result, or the error code and message, to the view.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.ScanQRCodeModel
import com.en.httputil.helper.RxHttpObserver

class ScanQRCodePresenter : JianKangContracts.ScanQRCodePresenter() {

    override fun getDeviceData(showLoding: Boolean, serial_number: String) {
        model.getDeviceData(serial_number).subscribe(object : RxHttpObserver<ProductAddInfo>() {
            override fun onCompleted(msg: String?, entity: ProductAddInfo?) {
                // The serial number is handed back with the possibly null result, so the view can
                // pair the lookup with the code it scanned.
                view?.getDeviceResult(entity,serial_number)
            }

            override fun onError(error: String?, code: String?) {
                // The code and the message both go to the view, code first, and the view decides
                // how to show them.
                view?.errResult(code,error)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                // showLoding only controls opening the dialog; onLoadingFinish dismisses it either
                // way.
                if (showLoding) view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun createModel() = ScanQRCodeModel()
}
