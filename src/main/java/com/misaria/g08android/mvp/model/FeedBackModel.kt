/*
 * Supplies two lists from different services: products from JianKangApi and paged FAQ entries from
 * NewsApi. Each call gets its proxy from HttpManager and is composed with RxHelper.io_main().
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.JianKangApi
import com.misaria.g08android.api.NewsApi
import com.misaria.g08android.entity.FAQ
import com.misaria.g08android.entity.ProductEntity
import com.misaria.g08android.mvp.contracts.NewsContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager

import io.reactivex.Observable

class FeedBackModel : NewsContracts.FeedBackModel {
    /**
     * Products come from JianKangApi, not NewsApi. The request has
     * no parameters.
     */
    override fun getProduct(): Observable<BaseResponseEntity<List<ProductEntity>>> {
        return HttpManager.instance.createApi(JianKangApi::class.java)
                .getProductList().compose(RxHelper.io_main())
    }

    /**
     * The paging values go straight to loadFAQ without bounds checks, so a zero or negative
     * page_index or page_size reaches the server unchanged. Which index counts as the first page
     * is decided there.
     */
    override fun getList(type: String, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<FAQ>>> {
        return HttpManager.instance.createApi(NewsApi::class.java)
                .loadFAQ(type, page_index, page_size)
                .compose(RxHelper.io_main())

    }

}
