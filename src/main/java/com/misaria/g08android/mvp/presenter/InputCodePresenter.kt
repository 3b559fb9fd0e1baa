/*
 * Requests a verification code for a phone number, checks an entered code, and submits either a
 * registration or a registration under a family id, all through InputCodeModel. Each call
 * subscribes an RxHttpObserver that calls attachObserver when loading starts and dismisses the
 * loading dialog when loading finishes. Only the two registration calls show a loading dialog
 * themselves at start. verifyCode and regist build their error toast from the error code via
 * ErrorCoreUtils.dispalyCode, while the other two show the raw error message.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyRegistEnity
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.InputCodeModel
import com.misaria.g08android.utils.ErrorCoreUtils
import com.en.httputil.helper.RxHttpObserver

class InputCodePresenter: PassportContracts.InputCodePresenter(){


    override fun checkVerifyCode(verifyCode: String) {
        model.checkVerifyCode(verifyCode).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.checkVerifyOK()
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.checkVerifyError()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun regist(enity: RegistEnity) {
        model.regist(enity).subscribe(object : RxHttpObserver<TokenResult>() {
            override fun onCompleted(msg: String?, entity: TokenResult?) {
                // The TokenResult is asserted non-null with !!, so a null result throws instead of
                // reaching registResult.
                view?.registResult(entity!!)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onError(error: String?, code: String?) {
                // The toast text is derived from the error code, not from the error message, and
                // registError is signalled after it.
                view?.showToast(ErrorCoreUtils.dispalyCode(code), 1)
                view?.registError()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun familyRegist(familyId: String,body: FamilyRegistEnity) {
        model.familyRegist(familyId,body).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.familyRegistResult()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                // A failed family registration is reported through checkVerifyError, the same
                // callback checkVerifyCode uses on failure.
                view?.checkVerifyError()
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog("正在帮助注册...")
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun verifyCode(phone: String) {
        model.verifyCode(phone).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                // Only success is signalled, and the response body is not passed to the view.
                view?.getVerifyCode()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(ErrorCoreUtils.dispalyCode(code), 1)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): PassportContracts.InputCodeModel {
        return  InputCodeModel()
    }

}
