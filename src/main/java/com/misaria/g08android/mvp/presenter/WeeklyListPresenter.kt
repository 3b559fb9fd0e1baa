/*
 * Runs the weekly-report requests of the list screen through the model from createModel and turns
 * each reply into view calls. Each method subscribes an RxHttpObserver that passes itself to
 * attachObserver when loading starts, shows the error text as a toast on failure, and hands the
 * data to the view on success. The view is always reached through ?., so a reply that arrives with
 * no view attached does nothing. Paging is not kept here: the caller passes page_index and
 * isRefresh on every getWeeklyList call.
 */
package com.misaria.g08android.mvp.presenter

import android.text.TextUtils
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.WeeklyListModel
import com.en.httputil.helper.RxHttpObserver

class WeeklyListPresenter : JianKangContracts.WeeklyListPresenter() {

    override fun getWeeklyType() {
        model.getWeeklyType().subscribe(object : RxHttpObserver<List<WeeklyTypeEntity>>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: List<WeeklyTypeEntity>?) {
                view?.getWeeklyTypeResult(entity!!)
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
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }


            override fun onCompleted(msg: String?, entity: Int?) {

            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun allRed(userId: String?) {
        model.allRed(userId).subscribe(object : RxHttpObserver<Any>() {
            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onCompleted(msg: String?, entity: Any?) {
                // The flag is true when userId is null or an empty string and false for any other
                // id, so the view learns which form of the call finished, not whether it
                // succeeded.
                if (TextUtils.isEmpty(userId)) {
                    view?.allRedResult(true)
                } else view?.allRedResult(false)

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
                // setData runs first on every reply, even a null or empty one; the check below
                // only picks the flag for emptyDataResult.
                view?.setData(entity)
                // Only the first page can be reported as empty: page_index 1 with an empty list
                // gives true, while page_index 2 with an empty list gives false.
                if (page_index == 1 && (entity == null || entity.isEmpty()))
                    view?.emptyDataResult(true, entity)
                else view?.emptyDataResult(false,entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                // showError gets a Throwable built from the error text, together with the caller's
                // isRefresh unchanged.
                view?.showError(Throwable(error), isRefresh)
            }


            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
            }

        })
    }

    override fun createModel(): JianKangContracts.WeeklyListModel {
        return WeeklyListModel()
    }

}
