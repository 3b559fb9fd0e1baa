/*
 * Requests an invite for a family through AddUserTypeModel. It forwards the returned string to the
 * view, or shows the error text as a toast.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.AddUserTypeModel
import com.en.httputil.helper.RxHttpObserver

class AddUserTypePresenter:FamilyContracts.AddUserTypePresenter(){
    override fun inviteUser(familyId: String) {
        // model!! throws a NullPointerException when model is null. This observer is registered
        // through attachObserver when loading starts.
        model!!.inviteUser(familyId).subscribe(object :RxHttpObserver<String>(){
            override fun onCompleted(msg: String?, entity: String?) {
                view?.inviteUserResult(entity!!)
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

    override fun createModel(): FamilyContracts.AddUserTypeModel?
            =AddUserTypeModel()

}
