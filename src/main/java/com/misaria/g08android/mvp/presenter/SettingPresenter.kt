/*
 * Handles logout and account deletion through SettingModel. exitLogin reports to the attached view
 * with the usual loading dialog and error toast. deleteAccount instead sends every callback to the
 * AccountSafetyActivity captured when it is called. Both requests end with exitSuccess when they
 * succeed.
 */
package com.misaria.g08android.mvp.presenter

import com.blankj.utilcode.util.ActivityUtils
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.SettingModel
import com.misaria.g08android.ui.mine.AccountSafetyActivity
import com.en.httputil.helper.RxHttpObserver

class SettingPresenter : PassportContracts.SettingPresenter() {

    override fun exitLogin() {
        model.exitLogin().subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.exitSuccess()
            }

            override fun onError(error: String?, code: String?) {
                // The server's message is toasted as is; exitSuccess runs only in onCompleted.
                view?.showToast(error, 1)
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

    override fun deleteAccount() {
        // Results are reported to the AccountSafetyActivity on top of the stack rather than the attached view
        val activity = ActivityUtils.getTopActivity() as AccountSafetyActivity
        // The cast above runs before subscribing, so if the top activity is not an
        // AccountSafetyActivity, a ClassCastException is thrown and no request is sent. The
        // captured instance receives all four callbacks even if another activity comes to the top
        // meanwhile.
        model.deleteAccount().subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                // Account deletion ends the same way as logout, through exitSuccess.
                activity.exitSuccess()
            }

            override fun onError(error: String?, code: String?) {
                activity.showToast(error, 1)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                activity.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                activity.dismissLoadingDialog()
            }
        })
    }

    override fun createModel() = SettingModel()
}
