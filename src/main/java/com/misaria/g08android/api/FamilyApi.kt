/*
 * Declares the Retrofit endpoints of the family service. They cover creating, renaming, deleting
 * and reading families, managing members and their remarks, moving devices between families,
 * switching a device's offline scan mode, following users, and the sharing and invitation flows.
 * Every method returns an RxJava Observable of BaseResponseEntity, so the HTTP call is made only
 * when a caller subscribes. The interface holds no state, and the code imposes no call order. All
 * relative paths start with "family/" and resolve against the base URL of the Retrofit instance.
 * Methods without a typed payload declare BaseResponseEntity<Any>.
 */
package com.misaria.g08android.api

import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.DeviceChooseTypeEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.misaria.g08android.entity.DeviceOfflineEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.entity.FamilyRegistEnity
import com.misaria.g08android.entity.FamilyRoomEntity
import com.misaria.g08android.entity.FocusPeopleEntity
import com.misaria.g08android.entity.JoinEntity
import com.en.httputil.entity.BaseResponseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FamilyApi {
/**
    创建家庭
    POST /v1/family/
 */
@POST("family/v1/family/")
fun addFamily(@Query("name")name: String): Observable<BaseResponseEntity<Any>>
    /**
    删除家庭
    DELETE /v1/family/{familyId}/
     */
    @DELETE("family/v1/family/{familyId}/")
   fun deleteFamily(@Path("familyId")familyId: String): Observable<BaseResponseEntity<Any>>

    /**
     * 获取导入设备
     */
    @GET("family/v1/family/")
    fun getDeviceChooseType():Observable<BaseResponseEntity<List<DeviceChooseTypeEntity>>>


    /**
    获取所有可以创建家庭的设备
    GET /v1/family/create/
     */
    @GET("family/v1/family/create/")
    fun getCreateFamilyList():Observable<BaseResponseEntity<List<DeviceChooseFamilyEntity>>>

    /**
    更改家庭名
    PATCH /v1/family/{familyId}/name/
     */
    @PATCH("family/v1/family/{familyId}/name/")
    fun familyRename(@Path("familyId")familyId: String, @Query("name")name: String): Observable<BaseResponseEntity<Any>>
    /**
    移动设备到家庭
    PATCH /v1/device/serial/{serialNumber}/transfer/{from}/{to}
     */
    @PATCH("family/v1/device/serial/{serialNumber}/transfer/{from}/{to}")
    fun moveDevice(@Path("serialNumber")serialNumber: String, @Path("from")from: String, @Path("to")to: String): Observable<BaseResponseEntity<Any>>
    /**
    取消关注用户
    DELETE /v1/follow/user/{userId}/
     */
    @DELETE("family/v1/follow/user/{userId}/")
    fun cancelFollow(@Path("userId")userId: String) : Observable<BaseResponseEntity<Any>>

    /**
     * 我的关注列表
     */
    //v1/follow/
    @GET("family/v1/follow/")
    fun getFollowList():Observable<BaseResponseEntity<List<FocusPeopleEntity>>>

    /**
    关注用户
    POST  /v1/follow/user/{userId}/
     */
    @POST("family/v1/follow/user/{userId}/")
    fun follow(@Path("userId")userId: String) : Observable<BaseResponseEntity<Any>>

    /**
     * 获取用户绑定设备列表
     */
    @GET("family/v1/device/")
    fun getDeviceList(@Query("familyId")familyId: String?):Observable<BaseResponseEntity<List<DeviceEntity>>>

    /**
     * 获取家庭房间
     * v1/family/group/
     */
    //v1/family/group/
    @GET("family/v1/family/group/")
    fun getFamilyRoom(): Observable<BaseResponseEntity<FamilyRoomEntity>>

    /**
     * 获取家庭详情
     * v1/family/{familyId}/
     */
    //v1/family/{familyId}/
    @GET("family/v1/family/{familyId}/")
    fun getFamilyDetails(@Path("familyId")familyId: String) : Observable<BaseResponseEntity<FamilyDetailsEntity>>

    /**
     * 从家庭里删除用户，只允许家长删除
     * DELETE /v1/family/{familyId}/member/{memberId}/
     */
    @DELETE("family/v1/family/{familyId}/member/{memberId}/")
    fun outUserFamily(@Path("familyId")familyId: String,@Path("memberId")memberId: String) :Observable<BaseResponseEntity<Any>>


    /**
     * 获取指定设备的详细信息
     */
    @GET("family/v1/device/serial/{serialNumber}")
    fun getDeviceInFamily(@Path("serialNumber")serialNumber: String):Observable<BaseResponseEntity<DeviceInFamilyEntity>>

    /**
     * 打开指定设备所对应的线下扫描功能
     * POST /v1/device/offline/serial/{serialNumber}/
     */
    //v1/device/offline/serial/{serialNumber}/
    @POST("family/v1/device/offline/serial/{serialNumber}/")
    fun openOffline(@Path("serialNumber")serialNumber: String,@Query("time")time: String) : Observable<BaseResponseEntity<Any>>

    /**
    获取指定设备的线下活动状态
    GET /v1/device/offline/serial/{serialNumber}/
     */
    @GET("family/v1/device/offline/serial/{serialNumber}/")
    fun getDeviceOfflineData(@Path("serialNumber")serialNumber: String) : Observable<BaseResponseEntity<DeviceOfflineEntity>>

    /**
    关闭线下激活模式
    DELETE /v1/device/offline/serial/{serialNumber}/
     */
    @DELETE("family/v1/device/offline/serial/{serialNumber}/")
    fun closeOffline(@Path("serialNumber")serialNumber: String) : Observable<BaseResponseEntity<Any>>

    /**
     * 根据用户电话号码获取信息
     */
   // GET /v1/family/{familyId}/member/phone/{phone}/
@GET("family/v1/family/{familyId}/member/phone/{phone}/")
   fun getUserToPhone(@Path("familyId")id: String, @Path("phone")phone: String): Observable<BaseResponseEntity<FamilyAddMemberToPhoneEntity>>

    /**
     * 获取家庭成员
     */
    @GET("family/v1/family/member/")
    fun getFamilyMembers():Observable<BaseResponseEntity<List<FamilyAddMemberEntity>>>

    /**
     * 邀请用户加入家庭
     */
    @POST("family/v1/family/{familyId}/member/{memberId}/invitation/")
    fun invitationUser(@Path("familyId")id_family: String,@Path("memberId")memberId:String): Observable<BaseResponseEntity<Any>>

    /**
     * 用户注册
     */
    @POST("family/v1/family/{familyId}/member/register")
    fun familyRegist(@Path("familyId")id_family: String,@Body regist: FamilyRegistEnity):Observable<BaseResponseEntity<Any>>

    /**
     * 分享家庭
     */
    @POST("family/v1/share/family/{familyId}/")
    fun inviteUser(@Path("familyId")familyId:String):Observable<BaseResponseEntity<String>>

    /**
     * 通过分享加入家庭
     */
    @POST("family/v1/share/{id}/join/")
    fun joinFamily(@Path("id")information:String):Observable<BaseResponseEntity<JoinEntity>>


    /**
     * 同意家庭邀请
     */
    @POST("family/v1/invitation/{id}/agree/")
    fun agree(@Path("id")information: String):Observable<BaseResponseEntity<JoinEntity>>

    /**
     * 获取可添加的用户分类列表
     */
    @GET("family/v1/family/{familyId}/member/others/")
    fun getAddUserList(@Path("familyId")id: String):Observable<BaseResponseEntity<List<FamilyAddMemberEntity>>>


    /**
     * 退出家庭
     */
    @DELETE("family/v1/family/{familyId}/member/exit/")
    fun exitFamily(@Path("familyId")id: String):Observable<BaseResponseEntity<Any>>


    /**
     * 拒绝家庭邀请
     */
    @POST("family/v1/invitation/{id}/refuse/")
    fun refuse(@Path("id")information: String):Observable<BaseResponseEntity<Any>>

    /**
     * 修改家庭成员的备注名字
     */
    @PATCH("family/v1/family/{familyId}/member/{memberId}/remark/")
    fun edtUserRemarkFamily(@Path("familyId")familyId: String,@Path("memberId")memberId: String,@Query("remark") remark:String):Observable<BaseResponseEntity<Any>>
    /**
     * 获取某一设备所关联的用户列表
     */
    @GET("family/v1/family/members/")
    fun getAllMembers(@Query("self")self:Boolean,@Query("serialNumber")serialNumber:String?):Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>

}
