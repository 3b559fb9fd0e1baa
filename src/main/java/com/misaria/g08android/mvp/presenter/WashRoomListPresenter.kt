/*
 * Fetches paged washroom lists in three scopes (feedback, mine and all) from a WashRoomListModel,
 * without any device serial number. The feedback scope also passes a latest flag through to the
 * model. Every call subscribes an RxHttpObserver that registers through attachObserver at start
 * and dismisses the loading dialog at the end. On success the page goes to setData, and for the
 * first page only, the response message goes to refreshNub. On failure the view gets a long toast
 * plus showError with isRefresh.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.model.WashRoomListModel
import com.en.httputil.helper.RxHttpObserver

class WashRoomListPresenter : G08Contracts.WashRoomListPresenter() {

    override fun getFeedBackWashroomList(latest:Boolean,  page_index: Int, page_size:Int,isRefresh:Boolean) {
        model.getFeedBackWashroomList(latest,page_index, page_size).subscribe(object :RxHttpObserver<List<WashRoomEntity>>(){
            override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
                view?.setData(entity)
                // refreshNub runs only when page_index is 1, so loading page 2 or later leaves the
                // value the first page set. A caller that counts pages from 0 would never trigger
                // it.
                if(page_index==1)
                view?.refreshNub(msg)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error,Toast.LENGTH_LONG)
                view?.showError(Throwable(error),isRefresh)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getMineWashroomList( page_index: Int, page_size: Int,isRefresh:Boolean) {
       model.getMineWashroomList(page_index, page_size).subscribe(object :RxHttpObserver<List<WashRoomEntity>>(){
           override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
               view?.setData(entity)
               if(page_index==1)
               view?.refreshNub(msg)
           }

           override fun onError(error: String?, code: String?) {
               view?.showToast(error,Toast.LENGTH_LONG)
               // This scope pairs a toast with showError in the same way as the other two, and
               // isRefresh is used only on this error path.
               view?.showError(Throwable(error),isRefresh)
           }

           override fun onLoadingStart() {
               attachObserver(this)
           }

           override fun onLoadingFinish() {
               view?.dismissLoadingDialog()
           }
       })
    }

    override fun getAllWashroomList( page_index: Int, page_size: Int,isRefresh:Boolean) {
       model.getAllWashroomList(page_index, page_size).subscribe(object :RxHttpObserver<List<WashRoomEntity>>(){
           override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
              view?.setData(entity)
               if(page_index==1)
               view?.refreshNub(msg)
           }

           override fun onError(error: String?, code: String?) {
               view?.showToast(error,Toast.LENGTH_LONG)
               view?.showError(Throwable(error),isRefresh)
           }

           override fun onLoadingStart() {
               attachObserver(this)
           }

           override fun onLoadingFinish() {
               view?.dismissLoadingDialog()
           }
       })
    }

    override fun createModel(): G08Contracts.WashRoomListModel {
        return WashRoomListModel()
    }
}
