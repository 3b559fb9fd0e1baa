/*
 * Drives the main screen's six network requests. Each method subscribes an RxHttpObserver to the
 * matching model call and forwards the outcome to the view. Every observer has the same shape:
 * success passes the entity to a view callback, failure shows the error text as a toast, loading
 * start hands the observer to attachObserver, and loading finish dismisses the loading dialog. The
 * model and view are inherited from CommonContracts.MainPresenter. Because view is nullable, each
 * callback does nothing when no view is attached.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.NewDataWCEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.model.MainModel
import com.en.httputil.helper.RxHttpObserver

class MainPresenter : CommonContracts.MainPresenter() {

    override fun updateCheck() {
        model.updateCheck().subscribe(object : RxHttpObserver<AppUpdateEntity>() {
            override fun onCompleted(msg: String, entity: AppUpdateEntity?) {
                // The !! throws a NullPointerException when the response carries no entity, so the
                // view is never reached; getUnRedMsg and getNewWcData pass null through instead.
                view?.updateResult(entity!!)
            }

            override fun onError(error: String, code: String) {
                view?.showToast(error, 1)
            }

            override fun onLoadingStart() {
                // This only registers the observer. Unlike agree and refuse in
                // MessageListPresenter, no loading dialog is shown here, though onLoadingFinish
                // still dismisses one.
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getUnRedMsg() {
        model.getUnRedMsg().subscribe(object : RxHttpObserver<Int>() {
            override fun onCompleted(msg: String, entity: Int?) {
                view?.getUnRedMsgResult(entity)
            }

            override fun onError(error: String, code: String) {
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

    override fun getNewWcData() {
        model.getNewWcData().subscribe(object : RxHttpObserver<NewDataWCEntity>() {
            override fun onCompleted(msg: String, entity: NewDataWCEntity?) {
                view?.getNewWcDataResult(entity)
            }

            override fun onError(error: String, code: String) {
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

    override fun joinFamily(id: String) {
        model.joinFamily(id).subscribe(object : RxHttpObserver<JoinEntity>() {
            override fun onCompleted(msg: String, entity: JoinEntity?) {
                // The id given to joinFamily is handed back alongside the entity, taken from the
                // enclosing call rather than from the response.
                view?.joinFamilyResult(entity!!, id)
            }

            override fun onError(error: String, code: String) {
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

    override fun getUnRedWeekly() {
        model.getUnRedWeekly().subscribe(object : RxHttpObserver<Int>() {
            override fun onCompleted(msg: String, entity: Int?) {
                // Unlike getUnRedMsg, which forwards a nullable Int, this asserts non-null, so an
                // empty body throws instead of reaching the view.
                view?.getUnRedWeeklyResult(entity!!)
            }

            override fun onError(error: String, code: String) {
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

    override fun getDeviceList() {
        model.getDeviceList().subscribe(object : RxHttpObserver<List<DeviceEntity>>() {
            override fun onCompleted(msg: String, entity: List<DeviceEntity>?) {
                // A null list is forwarded as is, so the view must cope with it.
                view?.getDeviceListResult(entity)
            }

            override fun onError(error: String, code: String) {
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

    /**
     * Returns a new MainModel; the calls above reach it through the inherited model property.
     */
    override fun createModel(): CommonContracts.MainModel = MainModel()
}
