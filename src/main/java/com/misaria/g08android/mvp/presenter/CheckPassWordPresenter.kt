/*
 * Sends a password to CheckPassWordModel for checking. Success calls the view's checkPWResult with
 * nothing from the response, and failure shows the server's error text as a toast.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.CheckPassWordModel
import com.en.httputil.helper.RxHttpObserver

class CheckPassWordPresenter:PassportContracts.CheckPassWordPresenter(){
    override fun checkPassWord(pwd: String) {
        model!!.checkPassWord(pwd).subscribe(object : RxHttpObserver<Any>(){
            // The entity is ignored, so any successful response counts as a passed check, whatever
            // it carries.
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.checkPWResult()
            }

            override fun onError(error: String?, code: String?) {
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

    override fun createModel(): PassportContracts.CheckPassWordModel?
            =CheckPassWordModel()

}
