/*
 * Relays four user requests from the view to the model from createModel and sends the replies
 * back. setDataToUser takes a serial number and a user id, setUserInfo and getUserInfo save and
 * read a JianKangEntity for a user, and getJiBinShi reads a list of JiBingShiEntity. Each observer
 * is passed to attachObserver when loading starts, calls the matching view result method on
 * success and dismisses the loading dialog when loading finishes. Only setUserInfo and getJiBinShi
 * show a loading dialog at start.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.model.ECGTestModel
import com.en.httputil.helper.RxHttpObserver

class ECGTestPresenter constructor() : G08Contracts.ECGTestPresenter() {


    override fun createModel(): G08Contracts.ECGTestModel = ECGTestModel()

    override fun setDataToUser(serialNumber: String, userId: String) {

        // Success carries no body that is used; setDataToUserResult only tells the view that the
        // call went through.
        getModel().setDataToUser(serialNumber, userId)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    view?.setDataToUserResult()
                }

                // Errors are shown as a toast, like the other requests here.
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

    override fun setUserInfo(userId: String, user: JianKangEntity) {
        // The entity goes to the model as given, and the reply body is ignored on success.
        getModel().setUserInfo(userId, user)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    view?.setUserInfoResult()
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                    // The dialog shown here is closed by the dismiss in onLoadingFinish, which
                    // runs whether the call succeeds or fails.
                    view?.showLoadingDialog()

                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun getUserInfo(userId: String) {
        getModel().getUserInfo(userId)
            .subscribe(object : RxHttpObserver<JianKangEntity>() {
                override fun onCompleted(msg: String, entity: JianKangEntity?) {
                    // Unlike most callbacks in these presenters, there is no non-null assertion
                    // here, so getUserInfoResult can receive null.
                    view?.getUserInfoResult(entity)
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

    override fun getJiBinShi(userId: String) {
        getModel().getJiBinShi(userId)
            .subscribe(object : RxHttpObserver<List<JiBingShiEntity>>() {
                override fun onCompleted(msg: String, entity: List<JiBingShiEntity>?) {
                    // A null list is dropped without notice: the view gets no result callback,
                    // only the dialog dismissal from onLoadingFinish.
                    entity?.let {
                        view?.getJiBinShiResult(it)
                    }
                }

                override fun onError(error: String, code: String) {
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

}
