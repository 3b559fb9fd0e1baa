package com.misaria.g08android.api

import com.misaria.g08android.entity.Bind3rdInfoEnity
import com.misaria.g08android.entity.LoginEnity
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.entity.UpdatePhoneEntity
import com.misaria.g08android.entity.UserInfo
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 用户通信类
 */
interface PassportApi {
    /*
    用户注册的接口
    POST /v1/user/register
     */
    @POST("passport/v1/user/register")
    fun regist(@Body regist:RegistEnity): Observable<BaseResponseEntity<TokenResult>>

    /*
    获取验证码的接口
    POST /v1/verifyCode
     */
    @POST("passport/v1/verifyCode")
    fun loadVerifyCode(@Query("phone")phone:String): Observable<BaseResponseEntity<Any>>

    /*
    用户登出的接口
    GET /v1/user/logout
     */
    @GET("passport/v1/user/logout")
    fun logout(): Observable<BaseResponseEntity<Any>>
    /*
    用户登陆的接口
    POST /v1/user/login
     */
    @POST("passport/v1/user/login")
    fun userLogin(@Body login: LoginEnity): Observable<BaseResponseEntity<TokenResult>>
    /*

    用户登陆的接口
    POST /v1/user/fastlogin
     */
    @POST("passport/v1/user/fastlogin")
    fun userPhoneLogin(@Body login: LoginEnity): Observable<BaseResponseEntity<TokenResult>>

    /*
    重置密码接口
    POST /v1/user/resetPassword
     */
    @FormUrlEncoded
    @POST("passport/v1/user/resetPassword")
    fun resetPwd(@Field("authcode")authcode:String, @Field("phone")phone:String,
                 @Field("newPassword") newPassword:String, @Field("role") role:String): Observable<BaseResponseEntity<Any>>
    /*
    修改密码接口
    POST /v1/user/updatePassword
     */
    @FormUrlEncoded
    @POST("passport/v1/user/updatePassword")
    fun setPwd(@Field("oldPassword")oldPassword:String?,
                 @Field("newPassword") newPassword:String): Observable<BaseResponseEntity<Any>>
    /*
   获取用户信息
   GET /v1/user/info
    */
    @GET("passport/v1/user/info")
    fun getUserInfo(@Query("userId")userId:String): Observable<BaseResponseEntity<UserInfo>>
    /*
   按照POST /v1/check/verifyCode 验证码
    */
    @POST("passport/v1/check/verifyCode")
    fun checkVerifyCode(@Query("verifyCode")verifyCode:String): Observable<BaseResponseEntity<Any>>
    /*
   按照POST /v1/check/password 修改密码验证原密码是否正确
    */
    @FormUrlEncoded
    @POST("passport/v1/check/password")
    fun checkPassWord(@Field("password")password:String): Observable<BaseResponseEntity<Any>>
    /*
  按照GET /v1/user/existence 验证用户是否存在
   */
    @GET("passport/v1/user/existence")
    fun checkPhone(@Query("username")username:String,@Query("role")role:String): Observable<BaseResponseEntity<Boolean>>
    /*
   按照POST /v1/user/phone 修改用户手机号
    */
    @POST("passport/v1/user/phone")
    fun resetPhone(@Body password: UpdatePhoneEntity): Observable<BaseResponseEntity<Any>>
    /*
   按照PATCH /v1/user/info 修改用户信息
    */
    @PATCH("passport/v1/user/info")
    fun setUserInfo(@Body info:UserInfo): Observable<BaseResponseEntity<Any>>

    /*
  POST /v1/user/delete 删除用户
    */
    @POST("passport/v1/user/delete")
    fun userDelete(): Observable<BaseResponseEntity<Any>>


    /*
    上传头像图片
    *v1/user/{user_id}/avatar
     */
    @Multipart
    @POST("passport/v1/user/{user_id}/avatar")
    fun uploadPic(@Path("user_id")user_id:String,@Part file: MultipartBody.Part): Observable<BaseResponseEntity<Any>>

    /*
    第三方账号注册
    *v1/user/3rd-party/register
     */
    @POST("passport/v1/user/3rd-party/register")
    fun register3rd(@Body body:RequestBody): Observable<BaseResponseEntity<TokenResult>>

    /*
    第三方账号登录
    *v1/user/3rd-party/login
     */
    @POST("passport/v1/user/3rd-party/login")
    fun loadIsBind3rd(@Body body:RequestBody): Observable<BaseResponseEntity<TokenResult>>

    /*
    绑定第三方账号
    *v1/user/3rd-party/bind
     */
    @Headers("Content-Type:application/json","Accept:application/json")
    @POST("passport/v1/user/3rd-party/bind")
    fun loadBind3rd(@Header("Authorization")authorization:String,@Body body:RequestBody): Observable<BaseResponseEntity<TokenResult>>

    /*
    提交第三方账号信息
    *v1/user/3rd-party/info
     */
    @POST("passport/v1/user/3rd-party/info")
    fun load3rdInfo(@Body body:Bind3rdInfoEnity): Observable<BaseResponseEntity<Any>>

    /*
    上传头像图片
    *v1/user/{user_id}/avatar
     */
    @FormUrlEncoded
    @POST("passport/v1/user/{user_id}/avatar")
    fun uploadFile(@Path("user_id")user_id:String,@Field("file")file:String): Observable<BaseResponseEntity<Any>>
}
