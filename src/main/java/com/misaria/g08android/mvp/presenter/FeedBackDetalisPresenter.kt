/*
 * Loads a single FAQ entity by id through the model and passes it to the view. A loading dialog is
 * shown from start to finish, and any error is shown as a toast.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.misaria.g08android.mvp.model.FeedBackDetailsModel
import com.en.httputil.helper.RxHttpObserver

class FeedBackDetalisPresenter : NewsContracts.FeedBackDetailsPresenter() {
    override fun getDetail(id: String) {
        model.getDetail(id)
                .subscribe(object : RxHttpObserver<FAQ>() {
                    // A null FAQ throws at `!!`, so getDetailResult is only ever called with a
                    // loaded entry.
                    override fun onCompleted(msg: String?, entity: FAQ?) {
                        view?.getDetailResult(entity!!)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                        // Opens the loading dialog right after attaching the observer;
                        // onLoadingFinish closes it.
                        view?.showLoadingDialog()
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    override fun createModel(): NewsContracts.FeedBackDetailsModel {
        return FeedBackDetailsModel()
    }
}
