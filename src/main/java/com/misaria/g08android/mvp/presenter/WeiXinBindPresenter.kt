/*
 * Binds a phone number to a third-party login. verifyCode sends the phone to the model and tells
 * the view on success. bind3rd sends the phone, tpuid, token, authcode and role, and a successful
 * bind chains straight into isFistInputData. That second request decides whether the view finishes
 * the bind or opens first-time data entry. The bind's token and user id are written to SpConstant
 * before the second request is made, and each request dismisses the loading dialog in
 * onLoadingFinish.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.WeiXinBindModel
import com.en.httputil.helper.RxHttpObserver
import com.en.libcommon.sp.SpConstant

class WeiXinBindPresenter:PassportContracts.WeiXinBindPresenter(){
    override fun createModel(): PassportContracts.WeiXinBindModel {
        return WeiXinBindModel()
    }

    override fun verifyCode(phone: String) {
        model.verifyCode(phone).subscribe(object : RxHttpObserver<Any>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: Any?) {
                view?.getVerifyCode()
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun bind3rd(phone: String, tpuid: String, token: String, authcode: String, role: String) {
        model.bind3rd(phone, tpuid, token, authcode, role).subscribe(object : RxHttpObserver<TokenResult>() {
            override fun onError(error: String?, code: String?) {
                view?.dismissLoadingDialog()
                // Only the exact text "phone is binded" is routed to bindError; any other message,
                // including null, is shown as a toast.
                if (error == "phone is binded")
                    view?.bindError()
                else view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: TokenResult?) {
                // These are stored before isFistInputData runs, so SpConstant already holds the
                // new session when the follow-up request starts.
                SpConstant.token = entity?.token!!
                SpConstant.userID = entity.userId

                isFistInputData(entity.userId, entity)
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

    override fun isFistInputData(userId: String, entity: TokenResult) {
        model.isFistInputData(userId).subscribe(object : RxHttpObserver<JianKangEntity>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, jiankan: JianKangEntity?) {
                // A non-null record finishes the bind. With no record, the stored isFistInputData
                // flag chooses: true calls toFistInPutData(userId) and false calls bind3rdResult.
                if (jiankan != null)
                    view?.bind3rdResult(entity)
                else {
                    if (SpConstant.isFistInputData)
                        view?.toFistInPutData(userId)
                    else view?.bind3rdResult(entity)
                }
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
