/*
 * Handles the weekly-report page through WeeklyModel with a mark-all call (allRed) and paged list
 * loading. Each is done by subscribing an RxHttpObserver that attaches itself when loading starts
 * and reports to the view through ?. calls. Both handlers match those of WeeklyListPresenter line
 * for line.
 */
package com.misaria.g08android.mvp.presenter

import android.text.TextUtils
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.WeeklyModel
import com.en.httputil.helper.RxHttpObserver

class WeeklyPresenter : JianKangContracts.WeeklyPresenter() {
    override fun allRed(id: String?) {
        model.allRed(id).subscribe(object : RxHttpObserver<Any>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: Any?) {
                // True goes to the view for a null or empty id, and false for any non-empty id
                // such as "42".
                if (TextUtils.isEmpty(id)) {
                    view?.allRedResult(true)
                }else view?.allRedResult(false)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun getWeeklyList(userId: String?, page_index: Int, page_size: Int, isRefresh: Boolean) {
        model.getWeeklyList(userId, page_index, page_size).subscribe(object : RxHttpObserver<List<WeeklyListEntity>>() {
            override fun onCompleted(msg: String?, entity: List<WeeklyListEntity>?) {
                view?.setData(entity)
                // Emptiness is reported only for page_index 1; an empty later page still gives
                // false.
                if (page_index == 1 && (entity == null || entity.isEmpty()))
                    view?.emptyDataResult(true, entity)
                else view?.emptyDataResult(false,entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                // Errors are shown as a toast and also go to showError with the caller's isRefresh
                // unchanged.
                view?.showError(Throwable(error), isRefresh)
            }


            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
            }

        })
    }


    override fun createModel(): JianKangContracts.WeeklyModel {
        return WeeklyModel()
    }

}
