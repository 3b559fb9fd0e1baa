/*
 * Loads a user's health record and its JiBingShi list and saves an edited record, each through a
 * call on the model that createModel supplies. Each method subscribes an anonymous RxHttpObserver.
 * onLoadingStart registers that observer through attachObserver, onCompleted hands the result to a
 * matching view callback, onError shows the error text as a toast, and onLoadingFinish dismisses
 * the loading dialog. The view is reached through a nullable reference, so each callback does
 * nothing while no view is set.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.JianKangInfoModel
import com.en.httputil.helper.RxHttpObserver

class JianKangInfoPresenter : JianKangContracts.JianKangInfoPresenter() {
    override fun getUserInfo(userId: String) {
        // Unlike the two methods below, no loading dialog is opened here, and getUserInfoResult
        // receives the entity even when it is null.
        model.getUserInfo(userId).subscribe(object : RxHttpObserver<JianKangEntity>(){
            override fun onCompleted(msg: String?, entity: JianKangEntity?) {
                view?.getUserInfoResult(entity)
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

    override fun setUserInfo(userId: String, user: JianKangEntity) {
        model.setUserInfo(userId, user).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.setUserInfoResult()
            }

            override fun onError(error: String?, code: String?) {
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

    override fun getJiBinShi(userId: String) {
        model.getJiBinShi(userId).subscribe(object : RxHttpObserver<List<JiBingShiEntity>>(){
            override fun onCompleted(msg: String?, entity: List<JiBingShiEntity>?) {
                // A null list is dropped, so getJiBinShiResult never sees null and the view gets
                // no callback at all in that case; an empty list is still passed on.
                entity?.let {
                    view?.getJiBinShiResult(it)
                }

            }

            override fun onError(error: String?, code: String?) {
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

    /**
     * Supplies the model that every method above reaches through model.
     */
    override fun createModel(): JianKangContracts.JianKangInfoModel = JianKangInfoModel()
}
