/*
 * Drives third-party login through WeiXinLoginModel. isBind3rd checks a code, type and role, and
 * register3rd registers with a token and role; both hand the returned TokenResult to
 * getIsBindResult. getJianKangData then asks the model for the user's existing record and, like
 * the bind presenter, routes to bind3rdResult or to first-time data entry. Only register3rd shows
 * a loading dialog itself, and all three requests dismiss it in onLoadingFinish.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.WeiXinLoginModel
import com.en.httputil.helper.RxHttpObserver
import com.en.libcommon.sp.SpConstant

class WeiXinLoginPresenter : PassportContracts.WeiXinLoginPresenter() {
    override fun createModel(): PassportContracts.WeiXinLoginModel {
        return WeiXinLoginModel()
    }

    override fun register3rd(token: String, role: String) {
        model.register3rd(token, role).subscribe(object : RxHttpObserver<TokenResult>() {
            override fun onError(error: String?, code: String?) {
                // The dialog is dismissed here as well because register3rd showed it when loading
                // started.
                view?.dismissLoadingDialog()
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: TokenResult?) {
                view?.getIsBindResult(entity!!)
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

    override fun isBind3rd(code: String, type: String, role: String) {
        model.isBind3rd(code, type, role).subscribe(object : RxHttpObserver<TokenResult>() {
            override fun onCompleted(msg: String?, entity: TokenResult?) {
                // This uses the same result callback as register3rd, so the view receives a
                // TokenResult from either path.
                view?.getIsBindResult(entity!!)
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

    override fun getJianKangData(userId: String,entity: TokenResult) {

        // This uses the model's isFistInputData request; the TokenResult passed in is only
        // forwarded to the view and is never read.
        model.isFistInputData(userId).subscribe(object : RxHttpObserver<JianKangEntity>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, jiankan: JianKangEntity?) {
                // An existing record goes straight to bind3rdResult. Otherwise,
                // SpConstant.isFistInputData set to true sends userId to toFistInPutData, and
                // false falls back to bind3rdResult.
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
