/*
 * Lets the view create a family by name and load the list of families to choose from, both through
 * ChooseFamilyModel. Each request uses its own RxHttpObserver with the same pattern: it registers
 * via attachObserver on start, dismisses the loading dialog on finish and toasts the error text on
 * failure. A successful addFamily only signals the view; the list is not reloaded here.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.ChooseFamilyModel
import com.en.httputil.helper.RxHttpObserver

class ChooseFamilyPresenter:FamilyContracts.ChooseFamilyPresenter(){
    override fun addFamily(name: String) {
        model!!.addFamily(name).subscribe(object :RxHttpObserver<Any>(){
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

    override fun getFamilyList() {
        model!!.getFamilyList().subscribe(object : RxHttpObserver<List<DeviceChooseFamilyEntity>>(){

            override fun onCompleted(msg: String?, entity: List<DeviceChooseFamilyEntity>?) {
                // entity!! throws when the list is null, and an empty list is passed to
                // getListResult as it is.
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

    override fun createModel(): FamilyContracts.ChooseFamilyModel?
            =ChooseFamilyModel()

}
