/*
 * Presents the add-member screen of a family. Each method forwards its arguments to the model's
 * request of the same name, subscribes an RxHttpObserver to the result and hands the outcome to
 * the view. On start, each observer passes itself to attachObserver and opens a loading dialog,
 * which is dismissed on finish. A success goes to the view's matching result callback, and every
 * error goes to showToast with the error text.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FamilyAddMemberModel
import com.en.httputil.helper.RxHttpObserver

class FamilyAddMemberPresenter : FamilyContracts.FamilyAddPresenter() {
    override fun getAddUserList(familyId: String) {
        model.getAddUserList(familyId)
                .subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity>>() {
                    // Expects a non-null list: the `!!` throws a NullPointerException on a null
                    // entity before the view is reached. An empty list is passed through as is.
                    override fun onCompleted(msg: String?, entity: List<FamilyAddMemberEntity>?) {
                        view?.getAddUserListResult(entity!!)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        // The observer hands itself to attachObserver before the dialog opens, the
                        // same first step every observer in these presenters takes on start.
                        attachObserver(this)
                        view?.showLoadingDialog()
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }
                })

    }

    override fun invitationUser(familyId: String, memberId: String) {
        model.invitationUser(familyId, memberId)
                .subscribe(object : RxHttpObserver<Any>() {
                    // The response body is ignored, so success alone triggers invitationResult and
                    // nothing from the server reaches the view.
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.invitationResult()
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                        // Unlike the other two requests here, this one passes its own message text
                        // to the loading dialog.
                        view?.showLoadingDialog("发送邀请中...")
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }
                })

    }

    override fun getUserToPhone(familyId: String, phone: String) {
        model.getUserToPhone(familyId, phone)
                .subscribe(object : RxHttpObserver<FamilyAddMemberToPhoneEntity>() {
                    override fun onCompleted(msg: String?, entity: FamilyAddMemberToPhoneEntity?) {
                        // Same non-null rule as the list: a null phone lookup result throws at
                        // `!!` instead of reaching getUserToPhoneResult.
                        view?.getUserToPhoneResult(entity!!)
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
     * Creates a new FamilyAddMemberModel on each call.
     */
    override fun createModel(): FamilyContracts.FamilyAddModel {
        return FamilyAddMemberModel()
    }
}
