/*
 * Supports adding a family member by phone number. getUserToPhone looks up a phone within a
 * family, invitationUser sends a family id and member id, and verifyCode sends a phone number,
 * each through the model from createModel. Every request registers its observer with
 * attachObserver when loading starts and dismisses the loading dialog when loading finishes. Error
 * handling differs from request to request, so each onError decides what the user sees.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FamilyAddMemberPhoneModel
import com.misaria.g08android.utils.ErrorCoreUtils
import com.en.httputil.helper.RxHttpObserver

class FamilyAddMemberPhonePresenter : FamilyContracts.FamilyAddPhonePresenter() {

    override fun invitationUser(familyId: String, memberId: String) {
        getModel().invitationUser(familyId, memberId)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    view?.invitationResult()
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

    override fun getUserToPhone(familyId: String, phone: String) {
        getModel().getUserToPhone(familyId, phone)
            .subscribe(object : RxHttpObserver<FamilyAddMemberToPhoneEntity>() {
                override fun onCompleted(msg: String, entity: FamilyAddMemberToPhoneEntity?) {
                    // A successful lookup with a null body throws at the !! assertion and never
                    // reaches getUserToPhoneResult.
                    view?.getUserToPhoneResult(entity!!)
                }

                override fun onError(error: String, code: String) {
                    // code "5": the phone number is not registered yet
                    if (code == "5") {
                        // For this code the same familyId and phone go back to the view instead of
                        // a toast; any other code shows the server's error text.
                        view?.getUserUnRegist(familyId, phone)
                    } else {
                        view?.showToast(error, 1)
                    }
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

    override fun verifyCode(phone: String) {
        getModel().verifyCode(phone)
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onCompleted(msg: String, entity: Any?) {
                    // On success the view gets back the same phone number it asked about.
                    view?.getVerifyCode(phone)
                }

                override fun onError(error: String, code: String) {
                    // The toast text here comes from ErrorCoreUtils.dispalyCode applied to the
                    // code, not from the error string used by the other requests.
                    view?.showToast(ErrorCoreUtils.dispalyCode(code), 1)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun createModel(): FamilyContracts.FamilyAddPhoneModel {
        return FamilyAddMemberPhoneModel()
    }
}
