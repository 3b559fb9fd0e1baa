/*
 * Follows or unfollows a user by id and loads the followed-people list through FocusPeopleModel.
 * Each call subscribes its own RxHttpObserver. That observer calls attachObserver when loading
 * starts, sends success to a view callback, toasts the error message on failure and dismisses the
 * loading dialog when loading ends. follow and cancelFollow use the same observer shape and both
 * report through followResult.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FocusPeopleEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FocusPeopleModel
import com.en.httputil.helper.RxHttpObserver

class FocusPeoplePresenter:FamilyContracts.FocusPeoplePresenter(){

    /**
     * Success carries no payload, and followResult gets no argument. The view therefore cannot
     * tell from this callback alone whether a follow or an unfollow finished.
     */
    override fun cancelFollow(userId: String) {
        model.cancelFollow(userId).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.followResult()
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

    override fun follow(userId: String) {
        model.follow(userId).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.followResult()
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

    override fun getData() {
        model.getData().subscribe(object : RxHttpObserver<List<FocusPeopleEntity>>() {
            override fun onCompleted(msg: String?, entity: List<FocusPeopleEntity>?) {
                // The list may be null and is passed to setData unchecked.
                view?.setData(entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                // getData has no refresh flag, so showError always receives true here.
                view?.showError(Throwable(error), true)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })

    }

    override fun createModel(): FamilyContracts.FocusPeopleModel {
        return  FocusPeopleModel()
    }

}
