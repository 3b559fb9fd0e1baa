/*
 * Requests a verification code and checks a phone number through SendCodeModel, forwards each
 * result to the view, and toasts the server's message on failure. Neither request opens the
 * loading dialog, because onLoadingStart only hands the observer to attachObserver.
 * onLoadingFinish still calls dismissLoadingDialog.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.SendCodeModel
import com.en.httputil.helper.RxHttpObserver

class SendCodePresenter : PassportContracts.SendCodePresenter() {

    override fun verifyCode(phone: String) {
        model.verifyCode(phone).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // Success carries no data; the view only learns that the code was sent.
                view?.getVerifyCode()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error,1)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun checkPhone(phone: String) {
        model.checkPhone(phone).subscribe(object : RxHttpObserver<Boolean>(){
            override fun onCompleted(msg: String?, entity: Boolean?) {
                // The Boolean result is asserted non-null before it reaches checkPhoneResult, so
                // an empty body throws here.
                view?.checkPhoneResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error,1)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun createModel() = SendCodeModel()
}
