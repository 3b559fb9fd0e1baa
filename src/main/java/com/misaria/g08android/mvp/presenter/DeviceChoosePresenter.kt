/*
 * Fetches the members for one device through the model and passes them to the view along with the
 * same serial number the call was given. A loading dialog opens when the request starts and closes
 * when it finishes, and errors appear as a long toast.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.DeviceChooseModel
import com.en.httputil.helper.RxHttpObserver

class DeviceChoosePresenter: FamilyContracts.DeviceChoosePresenter() {

    override fun createModel(): FamilyContracts.DeviceChooseModel {
        return DeviceChooseModel()
    }

    /**
     * A null payload ends the call quietly, with no result and no error reaching the view.
     */
    override fun getMembers(isSelf: Boolean, serialNumber: String) {
        model.getMembers(isSelf, serialNumber).subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity.Members>>(){

            override fun onCompleted(msg: String?, entity: List<FamilyAddMemberEntity.Members>?) {
                entity?.let {
                    view?.getMembersResult(it, serialNumber)
                }
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }


}
