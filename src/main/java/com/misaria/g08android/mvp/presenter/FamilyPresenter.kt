/*
 * Backs the family list screen with two requests, loading the family list and creating a family,
 * each forwarded to the model and observed through an RxHttpObserver. On start the observer only
 * passes itself to attachObserver, and on finish it dismisses the loading dialog. Errors are shown
 * as toasts with the error text.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FamilyModel
import com.en.httputil.helper.RxHttpObserver

class FamilyPresenter : FamilyContracts.FamilyPresenter() {
    override fun getFamilyList() {
        model.getFamilyList()
                .subscribe(object : RxHttpObserver<FamilyRoomEntity>() {
                    // A null entity throws at `!!`; otherwise the whole FamilyRoomEntity goes to
                    // the view unchanged.
                    override fun onCompleted(msg: String?, entity: FamilyRoomEntity?) {
                        view?.getListResult(entity!!)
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

    override fun addFamily(name: String) {
        model.addFamily(name)
                .subscribe(object : RxHttpObserver<Any>() {
                    // Only success is signalled: neither the requested name nor the response is
                    // passed to addFamilyResult.
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.addFamilyResult()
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

    /**
     * Creates a new FamilyModel on each call.
     */
    override fun createModel(): FamilyContracts.FamilyModel {
        return FamilyModel()
    }
}
