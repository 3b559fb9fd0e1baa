/*
 * Loads products and a paged FAQ list through the FeedBackModel that createModel returns, then
 * hands the results to the view. Each request subscribes an RxHttpObserver. That observer calls
 * attachObserver when loading starts, toasts the error text on failure and dismisses the loading
 * dialog when loading finishes. While no view is attached, the safe calls skip every view update.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.entity.ProductEntity
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.misaria.g08android.mvp.model.FeedBackModel
import com.en.httputil.helper.RxHttpObserver

class FeedBackPresenter:NewsContracts.FeedBackPresenter(){


    override fun getProduct() {
        model.getProduct().subscribe(object : RxHttpObserver<List<ProductEntity>>() {

            // The product list goes to getProductResult as it arrives, null included.
            override fun onCompleted(msg: String?, entity: List<ProductEntity>?) {
                view?.getProductResult(entity)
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

    /**
     * isRefresh never reaches the model and is only passed to showError. A null success list
     * throws at !! instead of reaching setData.
     */
    override fun getList(type: String, page_index: Int, page_size: Int,isRefresh:Boolean) {

        model.getList(type,page_index,page_size).subscribe(object :RxHttpObserver<List<FAQ>>(){
            override fun onCompleted(msg: String?, entity: List<FAQ>?) {
                view?.setData(entity!!)
            }

            override fun onLoadingStart() {

                attachObserver(this)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.showError(Throwable(error),isRefresh)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })

    }

    override fun createModel(): NewsContracts.FeedBackModel{
        return  FeedBackModel()
    }

}
