package com.misaria.g08android.api

import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 通用部类
 */
interface CommonApi {
    /**
    获取指定类型的消息列表
    GET /v1/user/message/level/{level}/type/{type}
     */
    @GET("common/v1/user/message/level/{level}/type/{type}")
    fun getMessageList(@Path("level")level:String, @Path("type")type:String, @Query("page_index")page_index: Int,
                       @Query("page_size")page_size: Int):
            Observable<BaseResponseEntity<List<MessageFirstLevel>>>
    /**
    获取指定级别的消息类型
    GET /v1/user/message/level/{level}
     */
    @GET("common/v1/user/message/level/{level}")
    fun getMessageTypeList(@Path("level")level:String):
            Observable<BaseResponseEntity<List<MessageFirstLevel>>>
    /**
    阅读或删除一个消息
    PATCH /v1/user/message/{message_id}
     */
    @PATCH("common/v1/user/message/{message_id}")
    fun disposeMessage(@Path("message_id")message_id: String, @Body readStatus: ReadStatusEntity):
            Observable<BaseResponseEntity<Any>>
    /**
    获取指定类型未读消息数量
    GET /v1/user/message/type/{type}/unreadCount
     */
    @GET("common/v1/user/message/type/{type}/unreadCount")
    fun getUnreadMessageCount(@Path("type")type:String):
            Observable<BaseResponseEntity<Int>>

    /**
     * app更新版本
     */
    //v1/app/version/{app_id}
    @GET("common/v1/app/version/{app_id}/")
    fun updateCheck(@Path("app_id")app_id:String):
            Observable<BaseResponseEntity<AppUpdateEntity>>

    /**
     * app更新版本
     */
    //v1/app/version/{app_id}/{app_os}
    @GET("common/v1/app/version/{app_id}/{app_os}/")
    fun updateCheck(@Path("app_id")app_id:String,@Path("app_os")platform:String):
            Observable<BaseResponseEntity<AppUpdateEntity>>
}
