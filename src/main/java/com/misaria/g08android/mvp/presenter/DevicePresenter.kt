/*
 * Forwards device requests from the view to the model built by createModel and hands each reply
 * back to the view. Every method subscribes an RxHttpObserver to the model's stream. Its
 * onLoadingStart passes that observer to attachObserver, onCompleted passes the entity on, onError
 * shows a toast and onLoadingFinish dismisses the loading dialog. The view is reached through safe
 * calls, so when it is null each callback does nothing.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.DeviceModel
import com.en.httputil.helper.RxHttpObserver

class DevicePresenter constructor() : JianKangContracts.DevicePresenter() {


    override fun createModel(): JianKangContracts.DeviceModel = DeviceModel()

    override fun getDeviceList(familyId: String?, isRefresh: Boolean) {
        // The list goes to two view callbacks in order: setData receives it as possibly null, then
        // getDeviceListResult gets it through a non-null assertion, so a null body throws only
        // after setData has already run.
        getModel().getDeviceList(familyId)
            .subscribe(object : RxHttpObserver<List<DeviceEntity>>() {
                override fun onCompleted(msg: String, entity: List<DeviceEntity>?) {
                    view?.setData(entity)
                    view?.getDeviceListResult(entity!!)
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                    // isRefresh is used only here; it goes to showError together with the error
                    // text wrapped in a Throwable.
                    view?.showError(Throwable(error), isRefresh)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun getDeviceData(showLoding: Boolean, serial_number: String) {
        getModel().getDeviceData(serial_number)
            .subscribe(object : RxHttpObserver<ProductAddInfo>() {
                override fun onCompleted(msg: String, entity: ProductAddInfo?) {

                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                    // showLoding decides only whether the dialog appears at start; onLoadingFinish
                    // dismisses it either way.
                    if (showLoding) {
                        view?.showLoadingDialog()
                    }
                }

                override fun onLoadingFinish() {
                    view?.dismissLoadingDialog()
                }
            })
    }

    override fun getAllMembers(isSelf: Boolean, serialNumber: String) {
        getModel().getAllMembers(isSelf, serialNumber)
            .subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity.Members>>() {
                override fun onCompleted(
                    msg: String,
                    entity: List<FamilyAddMemberEntity.Members>?
                ) {
                    // serialNumber comes back with the members, so the result carries the device
                    // that was asked about; a null list throws at the !! assertion.
                    view?.getAllMembersResult(entity!!, serialNumber)
                }

                override fun onError(error: String, code: String) {
                    view?.showToast(error, 1)
                    view?.dismissLoadingDialog()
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
