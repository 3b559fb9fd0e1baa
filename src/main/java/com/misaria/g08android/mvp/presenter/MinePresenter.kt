/*
 * Fetches one user's profile by userId and hands it to the view, using the same observer pattern
 * as the other presenters: a toast on error, attachObserver on loading start, and the dialog
 * dismissed on loading finish.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.MineModel
import com.en.httputil.helper.RxHttpObserver

class MinePresenter : PassportContracts.MinePresenter() {

    override fun getUserInfo(userId: String) {
        model.getUserInfo(userId).subscribe(object : RxHttpObserver<UserInfo>() {
            override fun onCompleted(msg: String, entity: UserInfo?) {
                // entity!! throws when the response has no user info.
                view?.getUserInfoResult(entity!!)
            }

            override fun onError(error: String, code: String) {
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

    override fun createModel(): PassportContracts.MineModel = MineModel()
}
