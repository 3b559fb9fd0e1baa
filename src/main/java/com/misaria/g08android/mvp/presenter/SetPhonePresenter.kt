/*
 * Sends a verification code and submits a phone-number change, both through SetPhoneModel. Each
 * request attaches its observer, shows any server error message as a toast, and calls
 * dismissLoadingDialog when loading finishes without opening a dialog itself.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.UpdatePhoneEntity
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.SetPhoneModel
import com.en.httputil.helper.RxHttpObserver

class SetPhonePresenter : PassportContracts.SetPhonePresenter() {

    override fun verifyCode(phone: String) {
        model.verifyCode(phone).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // Only signals that a code was sent; the phone number is not passed back to the
                // view.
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

    /**
     * enity goes to the model unchanged; this presenter does not check the new number.
     */
    override fun setPhone(enity: UpdatePhoneEntity) {
        model.setPhone(enity).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // The response body is ignored, and operationResult is called with no arguments on
                // success.
                view?.operationResult()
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
    override fun createModel() = SetPhoneModel()
}
