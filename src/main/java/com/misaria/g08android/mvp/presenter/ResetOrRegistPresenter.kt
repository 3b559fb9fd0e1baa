/*
 * Drives the registration, password-reset and password-change screens. Each method sends the
 * view's input through ResetOrRegistModel and subscribes with an RxHttpObserver whose callbacks
 * become view calls. Every request hands its observer to attachObserver and shows the loading
 * dialog in onLoadingStart, then dismisses the dialog in onLoadingFinish. reset and setpwd report
 * success the same way, through resetResult. They differ on errors: reset turns the code into
 * text, while regist and setpwd toast the raw error message.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.ResetPwdEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.ResetOrRegistModel
import com.misaria.g08android.utils.ErrorCoreUtils
import com.en.httputil.helper.RxHttpObserver

class ResetOrRegistPresenter : PassportContracts.ResetOrRegistPresenter() {

    override fun regist(enity: RegistEnity) {
        model.regist(enity).subscribe(object : RxHttpObserver<TokenResult>(){
            override fun onCompleted(msg: String?, entity: TokenResult?) {
                // The entity is asserted non-null, so a success with no TokenResult body throws
                // instead of reaching registResult.
                view?.registResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error,1)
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

    override fun reset(enity: ResetPwdEnity) {
        model.reset(enity).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.resetResult()
            }

            override fun onError(error: String?, code: String?) {
                // The toast text comes from ErrorCoreUtils.dispalyCode applied to the code, not
                // from the server's error string as in the other two requests.
                view?.showToast(ErrorCoreUtils.dispalyCode(code),1)
                // Only codes "7" and "8" also trigger resetError; any other code, or a null code,
                // ends at the toast.
                if (code=="7"||code=="8"){
                    view?.resetError()
                }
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

    override fun setpwd(oldPWD: String?, newPWD: String) {
        model.setpwd(oldPWD, newPWD).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // Success reuses resetResult, so the view handles a password change like a reset;
                // oldPWD is forwarded even when null.
                view?.resetResult()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error,1)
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

    override fun createModel() = ResetOrRegistModel()
}
