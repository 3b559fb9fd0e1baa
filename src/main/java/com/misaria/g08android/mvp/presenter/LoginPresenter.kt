/*
 * Drives sign-in: requesting a verification code, password or phone login, third-party binding and
 * registration, and the health-profile check that follows login. A successful login stores the
 * token and user ID through SpConstant, then calls getJiankangData. That result decides whether
 * the view finishes login or opens first-time health data entry. The loading dialog opened by
 * login stays up until that second request ends. Error codes are mapped to messages through
 * ErrorCoreUtils, or the raw text is shown, and code 16 routes to registration.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.LoginEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.LoginModel
import com.misaria.g08android.utils.ErrorCoreUtils
import com.en.httputil.helper.RxHttpObserver
import com.en.libcommon.sp.SpConstant

class LoginPresenter : PassportContracts.LoginPresenter() {

    override fun verifyCode(phone: String) {
        model.verifyCode(phone).subscribe(object : RxHttpObserver<Any>() {

            override fun onCompleted(msg: String?, entity: Any?) {
                view?.getVerifyCodeResult()
            }

            override fun onError(error: String?, code: String?) {
                // Shows the message mapped from the error code, not the raw error text.
                view?.showToast(ErrorCoreUtils.dispalyCode(code), Toast.LENGTH_LONG)

            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun login(enity: LoginEnity) {
        model.login(enity).subscribe(object : RxHttpObserver<TokenResult>() {

            override fun onCompleted(msg: String?, entity: TokenResult?) {
                // The token is required. If the result or its token is null, a
                // NullPointerException is thrown before anything is saved. After this line entity
                // is known to be non-null, so entity.userId needs no safe call.
                SpConstant.setToken(entity?.token ?: throw NullPointerException())
                SpConstant.setUserID(entity.userId)
                // The TokenResult is carried along so that loginResult can deliver it once the
                // health check ends.
                getJiankangData(entity.userId, entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.dismissLoadingDialog()
                //账号未注册
                if (code!!.toInt() == 16) {
                    // Code 16 means the account is not registered: the string "16" parses to 16
                    // and goes to onRegist instead of a toast. Any other code is shown through
                    // ErrorCoreUtils.
                    view?.onRegist()
                } else {
                    view?.showToast(ErrorCoreUtils.dispalyCode(code), Toast.LENGTH_LONG)
                }
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            // Left empty so the dialog stays open across the follow-up getJiankangData request,
            // which dismisses it.
            override fun onLoadingFinish() {
            }

        })
    }

    override fun phoneLogin(enity: LoginEnity) {
        // Same flow as login, but through the model's phone-login request.
        model.phoneLogin(enity).subscribe(object : RxHttpObserver<TokenResult>() {
            override fun onCompleted(msg: String?, entity: TokenResult?) {
                SpConstant.setToken(entity?.token ?: throw NullPointerException())
                SpConstant.setUserID(entity.userId)
                getJiankangData(entity.userId, entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.dismissLoadingDialog()
                //账号未注册
                if (code!!.toInt() == 16) {
                    view?.onRegist()
                } else {
                    view?.showToast(ErrorCoreUtils.dispalyCode(code), Toast.LENGTH_LONG)
                }
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {

            }
        })
    }

    /**
     * Decides where a freshly logged-in user goes next. The view is given either the user ID or
     * the original TokenResult.
     */
    override fun getJiankangData(userId: String, entity: TokenResult) {

        model.getJiankangData(userId).subscribe(object : RxHttpObserver<JianKangEntity>() {

            override fun onCompleted(msg: String?, jiankan: JianKangEntity?) {

                // An existing health record finishes login directly. With no record, the
                // first-input flag stored in SpConstant chooses between sending the user ID to
                // first-time entry and finishing login anyway.
                if (jiankan != null) {
                    view?.loginResult(entity)
                } else {
                    if (SpConstant.isFistInputData()) {
                        view?.getJiankangDataResult(userId)
                    } else {
                        view?.loginResult(entity)
                    }

                }

            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
                // On failure the view gets onError instead of loginResult, even though the token
                // and user ID are already stored.
                view?.onError()
            }

            override fun onLoadingStart() {
                attachObserver(this)

            }

            override fun onLoadingFinish() {

                // Closes the dialog opened by login or phoneLogin.
                view?.dismissLoadingDialog()
            }

        })

    }


    /**
     * Checks a third-party account by code, type and role. The returned TokenResult goes straight
     * to the view and is not stored here.
     */
    override fun isBind3rd(code: String, type: String, role: String) {
        model.isBind3rd(code, type, role)
            .subscribe(object : RxHttpObserver<TokenResult>() {

                override fun onCompleted(msg: String?, entity: TokenResult?) {
                    view?.bindOrRegistResult(entity ?: throw NullPointerException())


                }

                override fun onError(error: String?, code: String?) {
                    view?.dismissLoadingDialog()
                    view?.showToast(error, Toast.LENGTH_LONG)
                    view?.onError()

                }

                override fun onLoadingStart() {
                    attachObserver(this)
                    view?.showLoadingDialog()
                }

                // Nothing is dismissed here, so only the error path closes the dialog opened in
                // onLoadingStart.
                override fun onLoadingFinish() {


                }

            })
    }


    /**
     * Registers using a third-party token. Unlike isBind3rd, it opens no dialog but dismisses one
     * when it finishes.
     */
    override fun register3rd(token: String, role: String) {
        model.register3rd(token, role)
            .subscribe(object : RxHttpObserver<TokenResult>() {

                override fun onCompleted(msg: String?, entity: TokenResult?) {
                    view?.bindOrRegistResult(entity ?: throw NullPointerException())

                }

                override fun onError(error: String?, code: String?) {
                    view?.dismissLoadingDialog()
                    view?.showToast(error, Toast.LENGTH_LONG)
                    view?.onError()
                }

                override fun onLoadingStart() {
                    attachObserver(this)

                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }

            })
    }


    override fun createModel(): PassportContracts.LoginModel = LoginModel()
}
