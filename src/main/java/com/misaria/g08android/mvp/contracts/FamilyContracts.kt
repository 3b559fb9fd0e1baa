/*
 * Groups the model, view and presenter contracts for the family screens. These cover the family
 * list and details, member details, adding members from a list or by phone, and choosing or moving
 * a device between families. They also cover invite codes, followed people, device offline
 * reminders and the Jiankang and DeviceChoose screens. Every model call returns an RxJava
 * Observable of BaseResponseEntity. When that payload is typed Any, the view callback either takes
 * no arguments or receives values the presenter was already given, such as a family id, new name
 * or remark. Each abstract presenter is tied to its model and view through BaseRxMvpPresenter.
 */
package com.misaria.g08android.mvp.contracts

import com.misaria.g08android.entity.BannerEntity
import com.misaria.g08android.entity.DeviceChooseFamilyEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.DeviceInFamilyEntity
import com.misaria.g08android.entity.DeviceOfflineEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.FamilyAddMemberToPhoneEntity
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.entity.FamilyRoomEntity
import com.misaria.g08android.entity.FocusPeopleEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter
import io.reactivex.Observable

interface FamilyContracts {
    interface FamilyModel {
        fun addFamily(familyId:String):Observable<BaseResponseEntity<Any>>
        /**
         * This getFamilyList emits a single FamilyRoomEntity, while ChooseFamilyModel and
         * DeviceInFamilyModel emit a List of DeviceChooseFamilyEntity from a method with the same
         * name.
         */
        fun getFamilyList(): Observable<BaseResponseEntity<FamilyRoomEntity>>
    }

    interface FamilyView : BaseMvpView {
        fun addFamilyResult()
        fun getListResult(data: FamilyRoomEntity)
    }

    abstract class FamilyPresenter :
        BaseRxMvpPresenter<FamilyModel, FamilyView>() {
        abstract fun getFamilyList()
        abstract fun addFamily(name:String)
    }

    interface FamilyDetailModel{
        //查看家庭详情
        fun getFamilyDetail(id:String):Observable<BaseResponseEntity<FamilyDetailsEntity>>

        //关注
        fun follow(userId:String):Observable<BaseResponseEntity<Any>>

        //取消关注
        fun cancelFollow(userId:String):Observable<BaseResponseEntity<Any>>

        //家属退出家庭组
        fun exitFamily(familyId:String):Observable<BaseResponseEntity<Any>>

        //解散分组
        fun deleteFamily(familyId:String):Observable<BaseResponseEntity<Any>>

        //家庭重命名
        fun familyRename(familyId:String,name:String):Observable<BaseResponseEntity<Any>>
    }

    interface FamilyDetailView:BaseMvpView{
        fun getDetailResult(entity: FamilyDetailsEntity)
        /**
         * Only the detail load has a dedicated String error callback in this view; follow, exit,
         * delete and rename declare no failure callback here.
         */
        fun getDetailErr(error: String)
        /**
         * follow and cancelFollow both report through this one callback, and the Boolean is the
         * only thing that distinguishes the two outcomes.
         */
        fun followResult(isFocus:Boolean)
        /**
         * The model emits Any for exitFamily and deleteFamily, so the familyId passed back here
         * and in deleteFamilyResult is the id the presenter was called with.
         */
        fun exitFamilyResult(familyId:String)
        /**
         * familyRename emits Any, so the name received here is the name argument given to the
         * presenter, not a value read from the response.
         */
        fun familyRenameResult(name:String)
        fun deleteFamilyResult(familyId:String)
    }

    abstract class FamilyDetailPresenter :
        BaseRxMvpPresenter<FamilyDetailModel, FamilyDetailView>(){
        abstract fun getFamilyDetail(familyId:String)
        abstract fun follow(userId:String)
        abstract fun cancelFollow(userId:String)
        abstract fun exitFamily(familyId:String)
        abstract fun deleteFamily(familyId:String)
        abstract fun familyRename(familyId:String,name:String)
    }

    interface FamilyUserDetailModel{
        //家庭成员退出分组
        fun outUserFamily(familyId:String,memberId:String):Observable<BaseResponseEntity<Any>>
        //修改家庭成员/设备 备注
        fun edtUserRemarkFamily(familyId:String,memberId:String,remark:String):Observable<BaseResponseEntity<Any>>
    }

    interface FamilyUserDetailView:BaseMvpView{
        fun outUserFamilyResult()
        /**
         * The remark is the argument given to edtUserRemarkFamily, because the model's response is
         * typed Any; outUserFamilyResult above carries nothing at all.
         */
        fun edtUserRemarkResult(remark:String)
    }

    abstract class FamilyUserDetailPresenter :
        BaseRxMvpPresenter<FamilyUserDetailModel, FamilyUserDetailView>(){
        abstract fun outUserFamily(familyId:String,memberId:String)
        abstract fun edtUserRemarkFamily(familyId:String,memberId:String,remark:String)
    }

    interface FamilyAddModel{
        //获取可添加的用户列表
        fun getAddUserList(familyId:String):Observable<BaseResponseEntity<List<FamilyAddMemberEntity>>>
        //通过手机号 获取要添加用户信息
        fun getUserToPhone(familyId:String,phone:String):Observable<BaseResponseEntity<FamilyAddMemberToPhoneEntity>>
        //直接邀请用户
        fun invitationUser(familyId:String,memberId:String):Observable<BaseResponseEntity<Any>>
    }
    interface FamilyAddView:BaseMvpView{
        fun getAddUserListResult(list: List<FamilyAddMemberEntity>)
        fun getUserToPhoneResult(entity: FamilyAddMemberToPhoneEntity)
        fun invitationResult()
    }

    abstract class FamilyAddPresenter :
        BaseRxMvpPresenter<FamilyAddModel, FamilyAddView>(){
        abstract fun getAddUserList(familyId:String)
        abstract fun getUserToPhone(familyId:String,phone:String)
        abstract fun invitationUser(familyId:String,memberId:String)
    }

    /**
     * getUserToPhone and invitationUser have exactly the same signatures as in FamilyAddModel;
     * this contract differs only by adding verifyCode and by dropping the list of addable users.
     */
    interface FamilyAddPhoneModel{
        //通过手机号 获取要添加用户信息
        fun getUserToPhone(familyId:String,phone:String):Observable<BaseResponseEntity<FamilyAddMemberToPhoneEntity>>
        //直接邀请用户
        fun invitationUser(familyId:String,memberId:String):Observable<BaseResponseEntity<Any>>
        //验证验证码
        fun verifyCode(phone:String):Observable<BaseResponseEntity<Any>>
    }
    interface FamilyAddPhoneView:BaseMvpView{
        fun getUserToPhoneResult(entity: FamilyAddMemberToPhoneEntity)
        fun invitationResult()
        /**
         * verifyCode emits Any, yet this callback is handed a phone, so the number must be the one
         * the presenter's verifyCode was given.
         */
        fun getVerifyCode(phone:String)
        /**
         * Receives the same familyId and phone pair that getUserToPhone takes, which lets the view
         * carry on with the same family and number without keeping them itself.
         */
        fun getUserUnRegist(familyId:String, phone:String)
    }

    abstract class FamilyAddPhonePresenter :
        BaseRxMvpPresenter<FamilyAddPhoneModel, FamilyAddPhoneView>(){
        abstract fun getUserToPhone(familyId:String,phone:String)
        abstract fun invitationUser(familyId:String,memberId:String)
        abstract fun verifyCode(phone:String)
    }

    interface ChooseFamilyModel {
        fun addFamily(familyId:String):Observable<BaseResponseEntity<Any>>
        /**
         * Identical in signature to DeviceInFamilyModel.getFamilyList, and both views declare
         * getListResult with the same List type.
         */
        fun getFamilyList(): Observable<BaseResponseEntity<List<DeviceChooseFamilyEntity>>>
    }

    interface ChooseFamilyView : BaseMvpView {
        fun addFamilyResult()
        fun getListResult(list: List<DeviceChooseFamilyEntity>)
    }

    abstract class ChooseFamilyPresenter :
        BaseRxMvpPresenter<ChooseFamilyModel, ChooseFamilyView>() {
        abstract fun getFamilyList()
        abstract fun addFamily(name:String)
    }

    interface DeviceInFamilyModel {
        //获取device对应家庭array
        fun getDeviceInFamily(serialNumber:String): Observable<BaseResponseEntity<DeviceInFamilyEntity>>
        //把device从from家庭移到to家庭
        fun moveDevice(serialNumber:String,from:String,to:String): Observable<BaseResponseEntity<Any>>
        fun getFamilyList(): Observable<BaseResponseEntity<List<DeviceChooseFamilyEntity>>>
    }

    interface DeviceInFamilyView : BaseMvpView {
        fun getListResult(list: List<DeviceChooseFamilyEntity>)
        fun getDeviceInFamilyResult(entity: DeviceInFamilyEntity)
        /**
         * Takes no arguments, so after a move the view only knows the serialNumber, from and to
         * values that it passed to the presenter.
         */
        fun moveDeviceResult()
    }

    abstract class DeviceInFamilyPresenter :
        BaseRxMvpPresenter<DeviceInFamilyModel, DeviceInFamilyView>() {
        abstract fun getDeviceInFamily(serialNumber:String)
        abstract fun moveDevice(serialNumber:String,from:String,to:String)
        abstract fun getFamilyList()
    }

    interface AddUserTypeModel {
        //创建家庭邀请码
        fun inviteUser(familyId:String): Observable<BaseResponseEntity<String>>
    }

    interface AddUserTypeView : BaseMvpView {
        fun inviteUserResult(id:String)
    }

    abstract class AddUserTypePresenter :
        BaseRxMvpPresenter<AddUserTypeModel, AddUserTypeView>() {
        abstract fun inviteUser(familyId:String)
    }

    interface FocusPeopleModel {
        fun getData(): Observable<BaseResponseEntity<List<FocusPeopleEntity>>>
        fun follow(userId:String):Observable<BaseResponseEntity<Any>>
        fun cancelFollow(userId:String):Observable<BaseResponseEntity<Any>>
    }

    /**
     * The followed-people list from getData goes through BaseMvpLoadView. followResult takes no
     * arguments and serves both follow and cancelFollow, unlike FamilyDetailView.followResult,
     * which receives a Boolean.
     */
    interface FocusPeopleView : BaseMvpLoadView<List<FocusPeopleEntity>> {
        fun followResult()
    }

    abstract class FocusPeoplePresenter :
        BaseRxMvpPresenter<FocusPeopleModel, FocusPeopleView>() {
        abstract fun getData()
        abstract fun follow(userId:String)
        abstract fun cancelFollow(userId:String)
    }

    interface DeviceSetNoticeModel {
        //获取关机提醒
        fun getDeviceOfflineData(serialNumber: String): Observable<BaseResponseEntity<DeviceOfflineEntity>>
        //开启
        fun openOffline(serialNumber: String,time:String): Observable<BaseResponseEntity<Any>>
        //关闭
        fun closeOffline(serialNumber: String): Observable<BaseResponseEntity<Any>>
    }

    interface DeviceSetNoticeView : BaseMvpView {
        fun getDataResult(entity: DeviceOfflineEntity)
        /**
         * Opening needs a time String as well as the serial number, while closing needs only the
         * serial number; both results take no arguments because both calls emit Any.
         */
        fun openResult()
        fun closeResult()
    }

    abstract class DeviceSetNoticePresenter :
        BaseRxMvpPresenter<DeviceSetNoticeModel, DeviceSetNoticeView>() {
        abstract fun getDeviceOfflineData(serialNumber: String)
        abstract fun openOffline(serialNumber: String,time:String)
        abstract fun closeOffline(serialNumber: String)
    }


    interface JianKangMainModel {
        /**
         * familyId is nullable here and in the presenter, which adds an isRefresh flag that the
         * model never receives.
         */
        fun getDeviceList(familyId:String?): Observable<BaseResponseEntity<List<DeviceEntity>>>
        fun getAllMembers(isSelf:Boolean,serialNumber:String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>
        fun getJiankangData(): Observable<BaseResponseEntity<JiankangMemberRoomEntity>>
        fun getBanner(): Observable<BaseResponseEntity<List<BannerEntity>>>
    }

    interface JianKangMainView : BaseMvpView {
        fun getDeviceListResult(list: List<DeviceEntity>)
        /**
         * Device list, Jiankang data and banner each have their own error callback, but
         * getAllMembers has none declared in this view.
         */
        fun getDeviceListError()
        /**
         * getAllMembers in the model emits only the member list, so the serialNumber here is the
         * argument the presenter was called with.
         */
        fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>,serialNumber:String)
        /**
         * Nullable, unlike the other success callbacks in this view, so the view must handle a
         * missing JiankangMemberRoomEntity.
         */
        fun getJiankangDataResult(data: JiankangMemberRoomEntity?)
        fun getJiankangDataError()
        fun getBannerResult(list: List<BannerEntity>)
        fun getBannerError()
    }

    abstract class JianKangMainPresenter :
        BaseRxMvpPresenter<JianKangMainModel, JianKangMainView>() {
        abstract fun getDeviceList(familyId:String?,isRefresh:Boolean)
        abstract fun getAllMembers(isSelf:Boolean,serialNumber:String)
        abstract fun getJiankangData()
        abstract fun getBanner()
    }

    interface JianKangModel {
        /**
         * serialNumber is nullable here, while JianKangMainModel.getAllMembers and
         * DeviceChooseModel.getMembers require it.
         */
        fun getMembers(isSelf:Boolean,serialNumber:String?): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>
        /**
         * Paged by page_index and page_size, and it emits a List. JianKangView declares a single
         * getDataError for failures of both of its calls.
         */
        fun getJiankangData(userId:String,page_index:Int,page_size:Int): Observable<BaseResponseEntity<List<JiankangMemberRoomEntity>>>
    }

    interface JianKangView : BaseMvpView {
        fun getMembersResult(list: List<FamilyAddMemberEntity.Members>)
        fun getJiankangDataResult(list: List<JiankangMemberRoomEntity>)
        fun getDataError()
    }

    abstract class JianKangPresenter :
        BaseRxMvpPresenter<JianKangModel, JianKangView>() {
        abstract fun getMembers(isSelf:Boolean,serialNumber:String?)
        abstract fun getJiankangData(userId:String,page_index:Int,page_size:Int)
    }

    interface DeviceChooseModel {
        //获取列表
        fun getMembers(isSelf:Boolean,serialNumber:String):Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>
    }

    interface DeviceChooseView : BaseMvpView {
        /**
         * The model emits only the member list, so this serialNumber is the one passed to the
         * presenter's getMembers.
         */
        fun getMembersResult(list: List<FamilyAddMemberEntity.Members>,serialNumber:String)
    }

    abstract class DeviceChoosePresenter :
        BaseRxMvpPresenter<DeviceChooseModel, DeviceChooseView>() {
        abstract fun getMembers(isSelf:Boolean,serialNumber:String)
    }


}
