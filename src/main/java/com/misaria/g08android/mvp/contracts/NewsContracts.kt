/*
 * Declares the view, model and presenter contracts for a paged FAQ list with a product list, and
 * for a single FAQ detail fetched by id. Models return RxJava Observables of BaseResponseEntity,
 * and presenters return Unit and answer through the view callbacks.
 */
package com.misaria.g08android.mvp.contracts

import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.entity.ProductEntity
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter

import io.reactivex.Observable

interface NewsContracts {
    interface FeedBackView : BaseMvpLoadView<List<FAQ>?> {
        /**
         * The product list may be null.
         */
        fun getProductResult(list: List<ProductEntity>?)
    }

    interface FeedBackModel {
        fun getList(type: String, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<FAQ>>>
        fun getProduct(): Observable<BaseResponseEntity<List<ProductEntity>>>
    }

    abstract class FeedBackPresenter : BaseRxMvpPresenter<FeedBackModel, FeedBackView>() {
        /**
         * type, page_index and page_size go to FeedBackModel.getList; isRefresh has no model
         * counterpart.
         */
        abstract fun getList(type: String, page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun getProduct()

    }

    interface FeedBackDetailsView : BaseMvpView {
        fun getDetailResult(detai: FAQ)
    }

    interface FeedBackDetailsModel {
        fun getDetail(id: String): Observable<BaseResponseEntity<FAQ>>
    }

    abstract class FeedBackDetailsPresenter : BaseRxMvpPresenter<FeedBackDetailsModel, FeedBackDetailsView>() {
        abstract fun getDetail(id: String)
    }
}
