/*
 * Runs a version check through AppUpdataModel and shows a loading dialog while it is pending. It
 * hands the AppUpdateEntity to the view's updateResult, or shows the error text as a toast.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.model.AppUpdataModel
import com.en.httputil.helper.RxHttpObserver

class AppUpdataPresenter:CommonContracts.AppUpdataPresenter(){
    override fun updateCheck() {
        model!!.updateCheck().subscribe(object : RxHttpObserver<AppUpdateEntity>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }
            override fun onLoadingStart() {
                attachObserver(this)
                // This presenter opens the loading dialog itself, and onLoadingFinish later
                // dismisses it.
                view?.showLoadingDialog("版本检测中...")
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
            override fun onCompleted(msg: String?, entity: AppUpdateEntity?) {
              // entity!! throws when the response has no entity.
              view?.updateResult(entity!!)
            }
        })

    }

    override fun createModel(): CommonContracts.AppUpdataModel?
            = AppUpdataModel()
}
