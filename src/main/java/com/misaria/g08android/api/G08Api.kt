/*
 * Declares Retrofit endpoints under the g08, identify and g20 path prefixes. They cover share
 * images and statistics, paged WashRoomEntity lists, assigning a batch or a device's data to a
 * user, marking a batch right or wrong, device binding and MQTT configuration. Account-wide lists
 * sit under identify/v1/data/device/related/ with the suffixes mine, all and unassigned, and
 * per-device lists mirror them under g08/v1/data/serial/{serial_number}/. Every method returns an
 * RxJava Observable of BaseResponseEntity, so nothing is sent until subscription. The @Headers on
 * the two bind methods add JSON Content-Type and Accept headers to each of their requests.
 */
package com.misaria.g08android.api

import com.misaria.g08android.entity.DeviceDetailsEntity
import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.entity.MqttDataRoomEntity
import com.misaria.g08android.entity.MqttInfoEntity
import com.misaria.g08android.entity.NewDataWCEntity
import com.misaria.g08android.entity.StatisticsEntity
import com.misaria.g08android.entity.WashRoomEntity
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 数据处理类
 */
interface G08Api {
    /*
    获取分享图片的接口
    GET /g08/v1/share/{report_type}/{batch_id}/
     */
    @GET("g08/v1/share/{report_type}/{batch_id}/")
    fun getShareBitmap(@Path("report_type") report_type:String,
        @Path("batch_id") batch_id:String): Observable<BaseResponseEntity<String>>


    /*
    获取当前和未来的统计数据
    GET /identify/v1/user/device/{serial_number}/statistics
     */
    @GET("identify/v1/user/device/{serial_number}/statistics")
    fun getStatistics(@Path("serial_number") serial_number:String,
                      @Query("type") type:String): Observable<BaseResponseEntity<StatisticsEntity>>


    /*
    获取用户管理的马桶列表
    GET /identify/v1/data/device/related/mine
     */
    @GET("identify/v1/data/device/related/mine")
    fun getMineWashroomList(@Query("page_index") page_index:Int,
                       @Query("page_size") page_size:Int): Observable<BaseResponseEntity<List<WashRoomEntity>>>


    /*
    获取符合条件的厕纸的图片数据
    GET /identify/v1/data/device/related/all
     */
    @GET("identify/v1/data/device/related/all")
    fun getAllWashroomList(@Query("page_index") page_index:Int,
                           @Query("page_size") page_size:Int): Observable<BaseResponseEntity<List<WashRoomEntity>>>

    /*
    获取厕纸中是否有关注设备的新数据的状态
    GET /identify/v1/data/device/related/reddot
     */
    @GET("identify/v1/data/device/related/reddot")
    fun getNewDataWC(): Observable<BaseResponseEntity<NewDataWCEntity>>


    /*
    获取关联但未被分配的马桶数据列表
    GET /identify/v1/data/device/related/unassigned
     */
    @GET("identify/v1/data/device/related/unassigned")
    fun getFeedBackWashroomList(@Query("latest") latest:Boolean,
                                @Query("page_index") page_index:Int,
                                @Query("page_size") page_size:Int): Observable<BaseResponseEntity<List<WashRoomEntity>>>

    /*
    给特定设备数据绑定用户
    POST /identify/v1/data/serial/{serialNumber}/assign/user/{userId}/
     */
    @POST("identify/v1/data/serial/{serialNumber}/assign/user/{userId}/")
    fun setDataToUser(@Path("serialNumber") serialNumber:String,
                           @Path("userId") userId:String): Observable<BaseResponseEntity<Any>>


    /*
    给特定的批次的关联数据绑定用户
    POST /g08/v1/data/batchId/{batchId}/assign/user/{userId}/
     */
    @POST("g08/v1/data/batchId/{batchId}/assign/user/{userId}/")
    fun distributionUser(@Path("batchId") batchId:String,
                      @Path("userId") userId:String): Observable<BaseResponseEntity<Any>>

    /*
    将特定批次的数据标记为错误
    POST /g08/v1/data/batchId/{batchId}/assign/wrong/
     */
    @POST("g08/v1/data/batchId/{batchId}/assign/wrong/")
    fun setWrong(@Path("batchId") batchId:String): Observable<BaseResponseEntity<Any>>

    /*
   将特定批次的数据标记为正确
   POST /g08/v1/data/batchId/{batchId}/assign/right/
    */
    @POST("g08/v1/data/batchId/{batchId}/assign/right/")
    fun setRight(@Path("batchId") batchId:String): Observable<BaseResponseEntity<Any>>

    /*
   获取特定设备数据绑定情况
   GET /g08/v1/user/device/{serial_number}/detail
    */
    @GET("g08/v1/user/device/{serial_number}/detail")
    fun getDeviceDetails(@Path("serial_number") serial_number:String): Observable<BaseResponseEntity<DeviceDetailsEntity>>

    /**
    获取某个设备所有的马桶数据
    GET /g08/v1/data/serial/{serial_number}/all
     */
    @GET("g08/v1/data/serial/{serial_number}/all")
    fun getDeviceAllWashroomList(@Path("serial_number")serialNumber: String,
                                 @Query("page_index")page_index: Int,
                                 @Query("page_size")page_size: Int):
            Observable<BaseResponseEntity<List<WashRoomEntity>>>

    /*
  获取特定设备中特定条件的马桶数据列表
  GET /g08/v1/data/serial/{serial_number}/mine
    */
    @GET("g08/v1/data/serial/{serial_number}/mine")
    fun getDeviceMineWashroomList(@Path("serial_number")serialNumber: String,
                                  @Query("page_index")page_index: Int,
                                  @Query("page_size")page_size: Int): Observable<BaseResponseEntity<List<WashRoomEntity>>>


    /**
     * Per-device counterpart of getFeedBackWashroomList, reading the device's unassigned path.
     * Unlike that method it takes no latest flag. It shares its paging parameters and element type
     * with getDeviceAllWashroomList and getDeviceMineWashroomList, and differs from them only in
     * the last path segment. For example, serial "S1" with page_index 2 and page_size 10 becomes
     * GET g08/v1/data/serial/S1/unassigned?page_index=2&page_size=10. The serial is URL-encoded
     * into the path, and no trailing slash is added.
     */
    @GET("g08/v1/data/serial/{serial_number}/unassigned")
    fun getDeviceFeedBackWashroomList(@Path("serial_number")serialNumber: String,
                                      @Query("page_index")page_index: Int,
                                      @Query("page_size")page_size: Int): Observable<BaseResponseEntity<List<WashRoomEntity>>>

    /**
    获取绑定方式
    GET /v1/bind/status/
     */
    @Headers("Content-Type:application/json","Accept:application/json")
    @GET("g08/v1/bind/status/")
    fun getBindG08Status(@Query("bssid")bssid: String,
                         @Query("phoneAddress")phoneAddress: String,
                         @Query("deviceAddress")deviceAddress: String?,
                         @Query("serialNumber")serialNumber: String):
            Observable<BaseResponseEntity<String>>

    /**
    绑定G08设备
    POST /v1/bind/app/
     */
    @Headers("Content-Type:application/json","Accept:application/json")
    @POST("g08/v1/bind/app/")
    fun bindG08(@Body bindEntity: G08BindEntity): Observable<BaseResponseEntity<Any>>

    /*
    获取特定设备的Mqtt配置信息
    GET /v1/device/{serial_number}/config
     */
    @GET("g20/v1/device/{serial_number}/config")
    fun getMqttConfig(@Path("serial_number") serial_number:String): Observable<BaseResponseEntity<MqttDataRoomEntity>>

    /*
    获取大前端MqttService信息
    GET /v1/server/mqtt
     */
    @GET("g20/v1/server/mqtt")
    fun getMqttService(): Observable<BaseResponseEntity<MqttInfoEntity>>
}
