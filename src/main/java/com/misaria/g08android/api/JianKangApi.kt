/*
 * Declares Retrofit endpoints for device rename and unbind, the per-user archive and disease
 * history, sensor and manually entered data, product lookups, weekly reports and ECG detail. Most
 * paths start with jiankang/. getWeeklyList, getUnRedWeekly and allRed use arrhythmia/ instead and
 * mirror getWeeklyList1, getUnRedWeekly1 and allRed1, except that allRed sends its filter as id
 * rather than userId. getJianKangDetaile and getJianKangDetaile2 call the same URL with the same
 * parameters and differ only in the entity the list is parsed into. Each method returns an RxJava
 * Observable that sends its request on subscription, and a nullable @Query passed as null is
 * dropped from the URL.
 */
package com.misaria.g08android.api

import com.misaria.g08android.entity.DeviceName
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.entity.JianKangInputDataListEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.entity.ProductEntity
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 通用部类
 */
interface JianKangApi {
    /**
     * GET /v1/report/weekly/users
     */
    @GET("jiankang/v1/report/weekly/users")
    fun getWeeklyType() : Observable<BaseResponseEntity<List<WeeklyTypeEntity>>>

    /**
     * PATCH /v1/device/{device_id}/
     */
    @PATCH("jiankang/v1/device/{device_id}/")
    fun deviceRename(@Path("device_id")device_id: String,@Body name: DeviceName) : Observable<BaseResponseEntity<Any>>

    /**
     * DELETE /v1/device/{device_id}/
     */
    @DELETE("jiankang/v1/device/{device_id}/")
    fun deviceUnbind(@Path("device_id")device_id: String) : Observable<BaseResponseEntity<Any>>

    /**
     GET /v1/archive/user/{user_id}/
     */
    @GET("jiankang/v1/archive/user/{user_id}/")
    fun getUserInfo(@Path("user_id")user_id: String) : Observable<BaseResponseEntity<JianKangEntity>>

    /**
    POST /v1/data/manual/batch/
     */
    @POST("jiankang/v1/data/manual/batch/")
    fun inputJianKangData(@Body msg: JianKangInputEntity) : Observable<BaseResponseEntity<Any>>

    /**
    GET /v1/data/sensor/{sensor_type}/{time_type}/
     */
    @GET("jiankang/v1/data/sensor/{sensor_type}/{time_type}/")
    fun getJianKangDetaile(@Path("sensor_type")sensor_type: String,
                           @Path("time_type")time_type: String,
                           @Query("lastDay")lastDay: String?,
                           @Query("userId")userId: String?,
                           @Query("serial_number")serial_number: String?)
            : Observable<BaseResponseEntity<List<JianKangDetailsEntity>>>

    /**
     * 获取体征详情数据
     */
    @GET("jiankang/v1/data/sensor/{sensor_type}/{time_type}/")
    fun getJianKangDetaile2(@Path("sensor_type")sensor_type: String,
                            @Path("time_type")time_type: String,
                            @Query("lastDay")lastDay: String?,
                            @Query("userId")userId: String?,
                            @Query("serial_number")serial_number: String?)
            : Observable<BaseResponseEntity<List<JianKangDetailsNewEntity>>>

    /**
     * 获取用户疾病史
     */
    @GET("jiankang/v1/disease/user/{userId}/")
    fun getUserJiBinShi(@Path("userId")userId: String) : Observable<BaseResponseEntity<List<JiBingShiEntity>>>

    /**
     * GET /v1/product/
     */
    @GET("jiankang/v1/product/")
    fun getProductList() : Observable<BaseResponseEntity<List<ProductEntity>>>

    /**
     * 获取产品信息
     */
    @GET("jiankang/v1/product/{product_id}/")
    fun getProductAdd(@Path("product_id")product_id: String)
            :Observable<BaseResponseEntity<ProductAddInfo>>


    /**
     * 根据序列号获取产品信息
     */
    @GET("jiankang/v1/product/serial/{serial_number}/")
    fun getDeviceDada(@Path("serial_number")serial_number: String)
            :Observable<BaseResponseEntity<ProductAddInfo>>


    /**
     * GET /v1/report/weekly/
     */
    @GET("jiankang/v1/report/weekly/")
    fun getWeeklyList1(@Query("userId")userId: String? ,
                      @Query("page_index")page_index: Int,
                      @Query("page_size")page_size: Int) : Observable<BaseResponseEntity<List<WeeklyListEntity>>>

    /**
     * GET /v1/report/weekly/unread
     */
    @GET("jiankang/v1/report/weekly/unread")
    fun getUnRedWeekly1() : Observable<BaseResponseEntity<Int>>

    /**
     * POST /v1/report/weekly/batch/read
     */
    @POST("jiankang/v1/report/weekly/batch/read")
    fun allRed1(@Query("userId")userId: String?) : Observable<BaseResponseEntity<Any>>


    /**
     * GET /v1/weekly/report/
     */
    @GET("arrhythmia/v1/weekly/report/")
    fun getWeeklyList(@Query("userId")userId: String? ,
                      @Query("page_index")page_index: Int,
                      @Query("page_size")page_size: Int) : Observable<BaseResponseEntity<List<WeeklyListEntity>>>

    /**
     * GET /v1/weekly/report/unread
     */
    @GET("arrhythmia/v1/weekly/report/unread")
    fun getUnRedWeekly() : Observable<BaseResponseEntity<Int>>

    /**
     * POST /v1/weekly/report/batch/read
     */
    @POST("arrhythmia/v1/weekly/report/batch/read")
    fun allRed(@Query("id")id: String?) : Observable<BaseResponseEntity<Any>>

    //GET /v2/data/batchId/{id}/ecg/detail/
    /**
     * ECG
     */
    @GET("jiankang/v2/data/batchId/{batchId}/ecg/detail/")
    fun getECG(@Path("batchId")batchId: String)
            :Observable<BaseResponseEntity<ECGDataEntity>>


    /**
    获取体征的历史数据
    GET /sensor/{sensor_type}
     */
    @GET("jiankang/v1/data/sensor/{sensor_type}/")
    fun getJianKangHistory(@Path("sensor_type") sensor_type:String,
                           @Query("userId")userId: String,
                           @Query("page_index")page_index: Int,
                           @Query("page_size")page_size: Int):
            Observable<BaseResponseEntity<List<JianKangHistoryEntity>>>


    /**
     * No-argument overload of getJianKangDatas: it sends GET jiankang/v1/data/index/ with no
     * parameters and parses the result into a single JiankangMemberRoomEntity rather than a list.
     * Kotlin picks the overload by its arguments, and Retrofit reads each overload's own
     * annotations, so the two share a name but not a route.
     */
    @GET("jiankang/v1/data/index/")
    fun getJianKangDatas(): Observable<BaseResponseEntity<JiankangMemberRoomEntity>>




    /**
     * Paged overload that reads jiankang/v3/data/batch/ for one user and returns a list of the
     * same entity type that the no-argument version returns singly. Query pairs follow parameter
     * order, so getJianKangDatas("u1", 1, 20) requests
     * jiankang/v3/data/batch/?userId=u1&page_index=1&page_size=20. userId is non-null here, so
     * unlike the nullable filters elsewhere it is always sent.
     */
    @GET("jiankang/v3/data/batch/")
    //获取用户身体检测数据
    fun getJianKangDatas(@Query("userId")userId: String,@Query("page_index") page_index: Int,
                         @Query("page_size") page_size: Int
    ): Observable<BaseResponseEntity<List<JiankangMemberRoomEntity>>>


    /**
     * 获取用户手动输入体征数据
     */
     @GET("jiankang/v1/data/manual/sensorType/{sensorType}/")
     fun getJianKangInputDataList(@Path("sensorType")sensorType: String,@Query("userId")userId: String,
                    @Query("page_index")page_index: Int,
                    @Query("page_size")page_size: Int):
             Observable<BaseResponseEntity<List<JianKangHistoryEntity>>>
    /**
     * 获取用户手动输入体征数据
     */
    //manual/last
    @GET("jiankang/v1/data/manual/last/")
    fun getJianKangInputDataList( @Query("userId")userId: String):
            Observable<BaseResponseEntity<List<JianKangInputDataListEntity>>>


    /**
     * 修改用户健康档案
     */
    @PATCH("jiankang/v1/archive/user/{user_id}/")
    fun setUserInfo(@Path("user_id")user_id: String,
                    @Body msg: JianKangEntity):
          Observable<BaseResponseEntity<Any>>

}
