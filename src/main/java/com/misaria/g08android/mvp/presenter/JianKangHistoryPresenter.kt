/*
 * Loads one page of history records for a sensor type and user through JianKangHistoryModel and
 * passes it to the view. On the first page it also reports whether there is any data. On failure
 * it toasts the error and forwards it to showError with the caller's isRefresh flag.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.JianKangHistoryModel
import com.en.httputil.helper.RxHttpObserver

class JianKangHistoryPresenter:JianKangContracts.JianKangHistoryPresenter(){

    override fun getHistory(sensor_type: String, userId: String, page_index: Int, page_size: Int,isRefresh:Boolean) {
        model.getHistory(sensor_type,userId,page_index,page_size).subscribe(object :RxHttpObserver<List<JianKangHistoryEntity>>(){
            override fun onCompleted(msg: String?, entity: List<JianKangHistoryEntity>?) {
                // setData runs for every page, even a null or empty one. An empty page 2 reaches
                // setData but leaves emptyDataResult untouched. A null page 1 gives setData(null)
                // followed by emptyDataResult(true).
                view?.setData(entity)
                // Only the first page decides whether the list is empty
                if (page_index == 1) {
                    if (entity == null || entity.isEmpty()) {
                        view?.emptyDataResult(true)
                    } else {
                        view?.emptyDataResult(false)
                    }
                }
            }
            override fun onLoadingStart() {
                attachObserver(this)
            }
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.showError(Throwable(error),isRefresh)
            }
            override fun onLoadingFinish() {
            }

        })
    }

    override fun createModel(): JianKangContracts.JianKangHistoryModel {
        return  JianKangHistoryModel()
    }

}
