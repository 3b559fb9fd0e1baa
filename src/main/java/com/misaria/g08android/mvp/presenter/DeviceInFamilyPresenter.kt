/*
 * Lets the view fetch the family list, move a device identified by serial number from one family
 * to another, and fetch a device's family entry. Each request calls attachObserver with its
 * observer when loading starts, passes the result to a view callback on completion, shows errors
 * as a long toast and dismisses the loading dialog when loading finishes. The two lookups also
 * show the dialog at start, but the move does not.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.DeviceInFamilyModel
import com.en.httputil.helper.RxHttpObserver

class DeviceInFamilyPresenter : FamilyContracts.DeviceInFamilyPresenter() {

    override fun createModel(): FamilyContracts.DeviceInFamilyModel = DeviceInFamilyModel()

    //家庭列表
    override fun getFamilyList() {
        // A null list throws NullPointerException instead of being delivered, so having no
        // families must arrive as an empty list, not as null.
        model.getFamilyList().subscribe(object : RxHttpObserver<List<DeviceChooseFamilyEntity>>(){
            override fun onCompleted(msg: String, entity: List<DeviceChooseFamilyEntity>?) {
                view?.getListResult(entity ?: throw NullPointerException())
            }

            override fun onError(error: String, code: String?) {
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


    /**
     * The move reports only completion, through moveDeviceResult. It never opens the loading
     * dialog, though it still dismisses it when loading finishes.
     */
    override fun moveDevice(serialNumber: String, from: String, to: String) {
        model.moveDevice(serialNumber, from, to).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String, entity: Any?) {
                view?.moveDeviceResult()
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
               attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getDeviceInFamily(serialNumber: String) {
        model.getDeviceInFamily(serialNumber).subscribe(object : RxHttpObserver<DeviceInFamilyEntity>(){
            override fun onCompleted(msg: String, entity: DeviceInFamilyEntity?) {
                // As with the family list, a null entity throws NullPointerException instead of
                // reaching getDeviceInFamilyResult.
                view?.getDeviceInFamilyResult(entity ?: throw NullPointerException())
            }

            override fun onError(error: String, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
               attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        } )
    }
}
