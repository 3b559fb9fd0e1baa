/*
 * Handles actions on one member of a family: setting that member's remark and removing the member.
 * Both requests take the familyId and memberId and go through the model. Each is observed by an
 * RxHttpObserver that passes itself to attachObserver on start and dismisses the loading dialog on
 * finish. Errors are shown as toasts.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FamilyUserDetailsModel
import com.en.httputil.helper.RxHttpObserver

class FamilyUserDetailsPresenter : FamilyContracts.FamilyUserDetailPresenter() {
    override fun edtUserRemarkFamily(familyId: String, memberId: String, remark: String) {
        model.edtUserRemarkFamily(familyId, memberId, remark)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        // The view gets back the remark that was sent, which lets it show the new
                        // remark without reading the response.
                        view?.edtUserRemarkResult(remark)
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

    override fun outUserFamily(familyId: String, memberId: String) {
        model.outUserFamily(familyId, memberId)
                .subscribe(object : RxHttpObserver<Any>() {
                    // Success carries no data; outUserFamilyResult takes no arguments, so the view
                    // receives neither the member id nor the response.
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.outUserFamilyResult()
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

    override fun createModel(): FamilyContracts.FamilyUserDetailModel {
        return FamilyUserDetailsModel()
    }
}
