/*
 * Loads and saves the data behind an ECG viewing screen: whether the user already has a health
 * record, one ECG batch, the medical history list, and the user's health profile. Every request
 * hands its observer to attachObserver when loading starts and calls dismissLoadingDialog when it
 * finishes. On failure only the error text is toasted, and the view gets no result callback.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.LookECGImageModel
import com.en.httputil.helper.RxHttpObserver

class LookECGImagePresenter : JianKangContracts.LookECGImagePresenter() {

    override fun isFistInputData(userId: String) {
        model.isFistInputData(userId).subscribe(object : RxHttpObserver<JianKangEntity>() {

            override fun onCompleted(msg: String?, entity: JianKangEntity?) {
                // A null record means first input, so null gives true and any returned record
                // gives false.
                if (entity == null) {
                    view?.isFistResult(true)
                } else {
                    view?.isFistResult(false)
                }

            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)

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

    override fun getECG(batchId: String) {
        model.getECG(batchId).subscribe(object : RxHttpObserver<ECGDataEntity>() {
            override fun onCompleted(msg: String?, entity: ECGDataEntity?) {
                // A null ECG result throws NullPointerException instead of reaching getECGResult.
                view?.getECGResult(entity ?: throw NullPointerException())

            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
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
        model.getJiBinShi(userId).subscribe(object : RxHttpObserver<List<JiBingShiEntity>>() {
            override fun onCompleted(msg: String?, entity: List<JiBingShiEntity>?) {
                // A null list is dropped without any callback, but an empty list is still
                // delivered.
                if (entity != null) {
                    view?.getJiBinShiResult(entity)
                }

            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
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

    override fun setUserInfo(userId: String, user: JianKangEntity) {
        model.setUserInfo(userId, user).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                // Only a completion signal is sent, and the response body is ignored.
                view?.setUserInfoResult()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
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

    override fun getUserInfo(userId: String) {
        model.getUserInfo(userId).subscribe(object : RxHttpObserver<JianKangEntity>() {
            override fun onCompleted(msg: String?, entity: JianKangEntity?) {
                // Unlike isFistInputData, a null profile is passed to the view as it is.
                view?.getUserInfoResult(entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                // No dialog is opened here, though onLoadingFinish still calls
                // dismissLoadingDialog.
                attachObserver(this)

            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun createModel(): JianKangContracts.LookECGImageModel = LookECGImageModel()
}
