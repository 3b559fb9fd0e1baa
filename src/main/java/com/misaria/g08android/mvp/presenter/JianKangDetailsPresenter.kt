/*
 * Fetches sensor detail data through JianKangDetailsModel in two forms that take identical
 * arguments. getJianKangDetaile yields JianKangDetailsEntity lists for getDataResult.
 * getJianKangDetaile2 yields JianKangDetailsNewEntity lists for getDataResult2. Both observers
 * call attachObserver on start, toast the error text on failure and dismiss the loading dialog on
 * finish, and neither calls showError.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.JianKangDetailsModel
import com.en.httputil.helper.RxHttpObserver

class JianKangDetailsPresenter: JianKangContracts.JianKangDetailsPresenter(){

    /**
     * All five arguments go to the model unchanged. lastDay, userId and serial_number may be null
     * and are not checked here. A null result list throws at !! before the view sees it.
     */
    override fun getJianKangDetaile(sensor_type: String, time_type: String, lastDay: String?,userId:String?,serial_number:String?) {
        model.getJianKangDetaile(sensor_type, time_type, lastDay, userId,serial_number).subscribe(object : RxHttpObserver<List<JianKangDetailsEntity>>() {

            override fun onCompleted(msg: String?, entity: List<JianKangDetailsEntity>?) {
                view?.getDataResult(entity!!)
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

    override fun getJianKangDetaile2(sensor_type: String, time_type: String, lastDay: String?,userId:String?,serial_number:String?) {
        model.getJianKangDetaile2(sensor_type, time_type, lastDay, userId,serial_number).subscribe(object : RxHttpObserver<List<JianKangDetailsNewEntity>>() {
            // As in getJianKangDetaile, the list is asserted non-null before it reaches the view.
            override fun onCompleted(msg: String?, entity: List<JianKangDetailsNewEntity>?) {
                view?.getDataResult2(entity!!)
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
    override fun createModel(): JianKangContracts.JianKangDetailsModel {
        return  JianKangDetailsModel()
    }

}
