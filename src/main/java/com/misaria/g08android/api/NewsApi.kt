package com.misaria.g08android.api

import com.misaria.g08android.entity.BannerEntity
import com.misaria.g08android.entity.FAQ
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 通用部类
 */
interface NewsApi {
    /**
     * 获取FAQ列表
     */
    //faq/type/{type}/
    @GET("news/v1/faq/type/{type}/")
    fun loadFAQ(@Path("type")type: String, @Query("page_index")page_index: Int,
                @Query("page_size")page_size: Int): Observable<BaseResponseEntity<List<FAQ>>>
    /**
     * 获取FAQ详情
     */
    //faq/{id}
    @GET("news/v1/faq/{id}")
    fun loadFAQDetail(@Path("id")id: String): Observable<BaseResponseEntity<FAQ>>

    /**
     * 获取Banner列表
     */
    //banner/
    @GET("news/v1/banner/")
    fun getBanner(): Observable<BaseResponseEntity<List<BannerEntity>>>
}
