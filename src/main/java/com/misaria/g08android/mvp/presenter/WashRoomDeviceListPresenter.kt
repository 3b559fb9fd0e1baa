/*
 * Loads paged lists of washroom entries for one device serial number in three scopes (feedback,
 * mine and all), plus statistics, through the WashRoomDeviceListModel from createModel. Each
 * request subscribes an RxHttpObserver that registers itself with attachObserver when loading
 * starts and dismisses the loading dialog when it finishes. Results go to the view, and errors
 * become a toast. None of these calls opens a loading dialog; they only dismiss one. In the list
 * calls, isRefresh is used only on the error path, where it is passed to showError.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.StatisticsEntity
import com.misaria.g08android.entity.WashRoomEntity
import com.misaria.g08android.mvp.contracts.G08Contracts
import com.misaria.g08android.mvp.model.WashRoomDeviceListModel
import com.misaria.g08android.utils.MyAndroidUtils
import com.en.httputil.helper.RxHttpObserver
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.OnRedirectUrlListener

class WashRoomDeviceListPresenter : G08Contracts.WashRoomDeviceListPresenter() {
    // Resolves each entry's avatar redirect URL and stores it as the entry's image path
    private fun getNewData(entity: List<WashRoomEntity>?) {
        // A null list does nothing, and an empty list simply skips the loop.
        if (entity == null) {
            return
        }
        for (entity2 in entity) {
            // actualUser takes priority over decidedUser, and an entry with neither keeps its
            // current image_path.
            if (entity2.actualUser != null) {
                val actualUser = entity2.actualUser
                // The image path is built from the user's id, and its redirect target becomes
                // image_path. Only onSucceed is handled, so any other outcome leaves the field
                // unchanged.
                MyUtils.getRedirectUrl(MyAndroidUtils.getImagePath(actualUser!!.id), object : OnRedirectUrlListener {
                    override fun onSucceed(result: String?) {
                        entity2.image_path = result
                    }
                })
            }else if (entity2.decidedUser != null){
                val decidedUser = entity2.decidedUser
                MyUtils.getRedirectUrl(MyAndroidUtils.getImagePath(decidedUser!!.id), object : OnRedirectUrlListener {
                    override fun onSucceed(result: String?) {
                        entity2.image_path = result
                    }
                })
            }
        }
    }



    override fun getFeedBackWashroomList(seria_number: String, page_index: Int, page_size: Int,isRefresh:Boolean) {
        model.getFeedBackWashroomList(seria_number, page_index, page_size).subscribe(object : RxHttpObserver<List<WashRoomEntity>>() {
            override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
                // The page is passed through exactly as returned, so it may be null, and msg is
                // not used.
                view?.setData(entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
                // On failure the view gets both a toast and showError, with the message string
                // wrapped in a Throwable and isRefresh passed along.
                view?.showError(Throwable(error),isRefresh)
            }


            // This only registers the observer; no dialog is opened here, even though
            // onLoadingFinish dismisses one.
            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun getMineWashroomList(seria_number: String, page_index: Int, page_size: Int,isRefresh:Boolean) {
       model.getMineWashroomList(seria_number, page_index, page_size).subscribe(object :RxHttpObserver<List<WashRoomEntity>>(){
           override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
               view?.setData(entity)
           }

           override fun onError(error: String?, code: String?) {
               view?.showToast(error, Toast.LENGTH_LONG)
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

    override fun getAllWashroomList(seria_number: String, page_index: Int, page_size: Int,isRefresh:Boolean) {
        model.getAllWashroomList(seria_number, page_index, page_size).subscribe(object :RxHttpObserver<List<WashRoomEntity>>(){
            override fun onCompleted(msg: String?, entity: List<WashRoomEntity>?) {
               view?.setData(entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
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

    override fun getStatistics(seria_number: String, type: String) {
        model.getStatistics(seria_number, type).subscribe(object :RxHttpObserver<StatisticsEntity>(){
            override fun onCompleted(msg: String?, entity: StatisticsEntity?) {
                // The !! needs a response body: if the request completes with a null entity, it
                // throws NullPointerException before the view is called.
                view?.getStatisticsResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                // Unlike the list calls, a failure here only shows a toast; showError is not
                // called.
                view?.showToast(error,Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): G08Contracts.WashRoomDeviceListModel {
        return WashRoomDeviceListModel()
    }

}
