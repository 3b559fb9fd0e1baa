/*
 * Fetches paged health history for one sensor type and user, and submits newly entered health
 * data, passing each network outcome to the attached view. Each call subscribes an RxHttpObserver
 * to a model request. That observer is handed to attachObserver when loading starts. Then
 * onCompleted or onError pushes data, messages or errors to the view. The view may be absent, so
 * every view call is null-safe.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.JiankangInputDataListModel
import com.en.httputil.helper.RxHttpObserver

class JiankangInputDataListPresenter :JianKangContracts.JiankangInputDataListPresenter() {

    /**
     * isRefresh is never sent to the model. It is only handed back to the view through showError
     * when the request fails.
     */
    override fun getDataList(sensor_type: String,userId: String, page_index: Int, page_size: Int,isRefresh: Boolean) {
        model.getDataList(sensor_type,userId, page_index, page_size)
            .subscribe(object : RxHttpObserver<List<JianKangHistoryEntity>>() {
                override fun onCompleted(msg: String?, entity: List<JianKangHistoryEntity>?) {

                    // The list goes to the view for every page, even when it is null, before any
                    // emptiness check runs.
                    view?.setData(entity)

                    // Emptiness is judged only on the first page. Page 1 with a null or
                    // zero-length list reports true. An empty page 3 reports nothing at all.
                    if (page_index == 1) {
                        if (entity == null || entity.isEmpty()) {
                            view?.emptyDataResult(true)
                        } else {
                            view?.emptyDataResult(false)
                        }
                    }

                }

                override fun onError(error: String?, code: String?) {
                    view?.showToast(error, Toast.LENGTH_LONG)
                    // The same error text is both toasted and wrapped in a Throwable for the view.
                    view?.showError(Throwable(error), isRefresh)
                }

                override fun onLoadingStart() {
                    attachObserver(this)
                }

                override fun onLoadingFinish() {

                }

            })
    }

    override  fun  inputJianKangData(data: JianKangInputEntity){
        model.inputJianKangData(data).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String?, entity: Any?) {
                // Completion carries no payload, and the response body is ignored.
                view?.inputResult()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                // The dialog stays up for the whole submission and is closed in onLoadingFinish,
                // which runs on either outcome.
                view?.showLoadingDialog("正在录入...")
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): JianKangContracts.JiankangInputDataListModel = JiankangInputDataListModel()
}
