/*
 * Declares the view, model and presenter contracts for account flows. These cover password, phone
 * and third-party login, registration, password reset, verification codes, binding, profile
 * editing with image upload, phone change, logout and account deletion, and the user summary.
 * Models return RxJava Observables of BaseResponseEntity, and presenters return Unit, so every
 * outcome reaches the screen only through view callbacks. Several presenters take a TokenResult as
 * well as a userId, although their model's user-data call takes the userId alone.
 */
package com.misaria.g08android.mvp.contracts

import com.misaria.g08android.entity.FamilyRegistEnity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.LoginEnity
import com.misaria.g08android.entity.RegistEnity
import com.misaria.g08android.entity.ResetPwdEnity
import com.misaria.g08android.entity.TokenResult
import com.misaria.g08android.entity.UpdatePhoneEntity
import com.misaria.g08android.entity.UserInfo
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter

import io.reactivex.Observable

import okhttp3.MultipartBody

interface PassportContracts {
    /**
     * One login screen receives outcomes from several flows: login success, login failure, the
     * JianKang data step, registration, code sending and third-party binding.
     */
    interface LoginView : BaseMvpView {
        fun loginResult(result: TokenResult)
        fun onError()
        /**
         * Receives only the userid, while LoginModel.getJiankangData returns a JianKangEntity.
         */
        fun getJiankangDataResult(userid: String)
        fun onRegist()
        fun getVerifyCodeResult()
        fun bindOrRegistResult(result: TokenResult)
    }

    interface LoginModel {
        fun login(enity: LoginEnity): Observable<BaseResponseEntity<TokenResult>>
        fun phoneLogin(body: LoginEnity): Observable<BaseResponseEntity<TokenResult>>
        fun getJiankangData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
        /**
         * The third-party check uses code, type and role; register3rd then works from a token and
         * role, and both return a TokenResult.
         */
        fun isBind3rd(code: String, type: String, role: String): Observable<BaseResponseEntity<TokenResult>>
        fun register3rd(token: String, role: String): Observable<BaseResponseEntity<TokenResult>>
        fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>>
    }

    abstract class LoginPresenter : BaseRxMvpPresenter<LoginModel, LoginView>() {
        abstract fun login(enity: LoginEnity)
        abstract fun phoneLogin(enity: LoginEnity)
        /**
         * Takes the TokenResult alongside userId, although LoginModel.getJiankangData needs only
         * the userId.
         */
        abstract fun getJiankangData(userId: String, result: TokenResult)
        abstract fun isBind3rd(code: String, type: String, role: String)
        abstract fun register3rd(token: String, role: String)
        abstract fun verifyCode(phone: String)
    }

    /**
     * Of its three callbacks, only registResult carries data, because regist is the only one of
     * the three model calls typed with a TokenResult.
     */
    interface ResetOrRegistView : BaseMvpView {
        fun resetResult()
        fun resetError()
        fun registResult(result: TokenResult)
    }

    interface ResetOrRegistModel {
        fun reset(enity: ResetPwdEnity): Observable<BaseResponseEntity<Any>>
        fun regist(enity: RegistEnity): Observable<BaseResponseEntity<TokenResult>>
        /**
         * oldPWD is nullable while newPWD is required.
         */
        fun setpwd(oldPWD: String?, newPWD: String): Observable<BaseResponseEntity<Any>>
    }

    abstract class ResetOrRegistPresenter : BaseRxMvpPresenter<ResetOrRegistModel, ResetOrRegistView>() {
        abstract fun reset(enity: ResetPwdEnity)
        abstract fun regist(enity: RegistEnity)
        abstract fun setpwd(oldPWD: String?, newPWD: String)
    }

    interface SendCodeView : BaseMvpView {
        fun getVerifyCode()
        /**
         * isEx receives the Boolean payload of SendCodeModel.checkPhone.
         */
        fun checkPhoneResult(isEx: Boolean)
    }

    interface SendCodeModel {
        fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>>
        fun checkPhone(phone: String): Observable<BaseResponseEntity<Boolean>>
    }

    abstract class SendCodePresenter : BaseRxMvpPresenter<SendCodeModel, SendCodeView>() {
        abstract fun verifyCode(phone: String)
        abstract fun checkPhone(phone: String)
    }

    interface CheckPassWordView : BaseMvpView {
        fun checkPWResult()
    }

    interface CheckPassWordModel {
        fun checkPassWord(pwd: String): Observable<BaseResponseEntity<Any>>
    }

    abstract class CheckPassWordPresenter : BaseRxMvpPresenter<CheckPassWordModel, CheckPassWordView>() {
        abstract fun checkPassWord(pwd: String)
    }

    interface InputCodeView : BaseMvpView {
        fun checkVerifyOK()
        /**
         * Checking the code has separate success and failure callbacks, and registration likewise
         * has registResult and registError.
         */
        fun checkVerifyError()
        fun getVerifyCode()
        fun registResult(result: TokenResult)
        fun familyRegistResult()
        fun registError()
    }

    interface InputCodeModel {
        fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>>
        fun regist(enity: RegistEnity): Observable<BaseResponseEntity<TokenResult>>
        fun checkVerifyCode(verifyCode: String): Observable<BaseResponseEntity<Any>>
        /**
         * familyId is passed separately from the FamilyRegistEnity body; the untyped response
         * matches the argument-less familyRegistResult.
         */
        fun familyRegist(familyId: String, body: FamilyRegistEnity): Observable<BaseResponseEntity<Any>>
    }

    abstract class InputCodePresenter : BaseRxMvpPresenter<InputCodeModel, InputCodeView>() {
        abstract fun verifyCode(phone: String)
        abstract fun regist(enity: RegistEnity)
        abstract fun checkVerifyCode(verifyCode: String)
        abstract fun familyRegist(familyId: String, enity: FamilyRegistEnity)
    }

    interface WeiXinLoginView : BaseMvpView {
        fun getIsBindResult(result: TokenResult)
        fun bind3rdResult(result: TokenResult)
        fun toFistInPutData(userid: String)
    }

    interface WeiXinLoginModel {
        fun isBind3rd(code: String, type: String, role: String): Observable<BaseResponseEntity<TokenResult>>
        fun register3rd(token: String, role: String): Observable<BaseResponseEntity<TokenResult>>
        fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
    }

    abstract class WeiXinLoginPresenter : BaseRxMvpPresenter<WeiXinLoginModel, WeiXinLoginView>() {
        abstract fun isBind3rd(code: String, type: String, role: String)
        abstract fun register3rd(token: String, role: String)
        /**
         * Takes the TokenResult with the userId; the only userId call on WeiXinLoginModel is
         * isFistInputData.
         */
        abstract fun getJianKangData(userId: String, result: TokenResult)
    }

    interface WeiXinBindView : BaseMvpView {
        fun bind3rdResult(result: TokenResult)
        fun toFistInPutData(userid: String)
        fun getVerifyCode()
        fun bindError()
    }

    interface WeiXinBindModel {
        /**
         * Binding takes five strings and returns a TokenResult, which matches bind3rdResult.
         */
        fun bind3rd(phone: String, tpuid: String, token: String, authcode: String, role: String): Observable<BaseResponseEntity<TokenResult>>
        fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>>
        fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
    }

    abstract class WeiXinBindPresenter : BaseRxMvpPresenter<WeiXinBindModel, WeiXinBindView>() {
        abstract fun bind3rd(phone: String, tpuid: String, token: String, authcode: String, role: String)
        abstract fun verifyCode(phone: String)
        /**
         * Also takes the TokenResult, which WeiXinBindModel.isFistInputData does not.
         */
        abstract fun isFistInputData(userId: String, result: TokenResult)
    }

    /**
     * 个人信息修改
     */
    interface UserInfoView : BaseMvpView {
        /**
         * Receives a UserInfo, while UserInfoModel.setUserInfo's response is typed Any.
         */
        fun setUserInfoResult(user: UserInfo)
        fun uploadImageSuccess()
    }

    interface UserInfoModel {
        fun setUserInfo(user: UserInfo): Observable<BaseResponseEntity<Any>>
        /**
         * The image travels as a single OkHttp multipart part built by the caller; userId is
         * passed separately.
         */
        fun uploadImage(userId: String, part: MultipartBody.Part): Observable<BaseResponseEntity<Any>>
    }

    abstract class UserInfoPresenter : BaseRxMvpPresenter<UserInfoModel, UserInfoView>() {
        abstract fun setUserInfo(user: UserInfo)
        abstract fun uploadImage(userId: String, part: MultipartBody.Part)
    }

    interface SetPhoneView : BaseMvpView {
        fun operationResult()
        fun getVerifyCode()
    }

    interface SetPhoneModel {
        fun setPhone(entity: UpdatePhoneEntity):
                Observable<BaseResponseEntity<Any>>

        fun verifyCode(phone: String): Observable<BaseResponseEntity<Any>>
    }

    abstract class SetPhonePresenter : BaseRxMvpPresenter<SetPhoneModel, SetPhoneView>() {
        abstract fun setPhone(entity: UpdatePhoneEntity)
        abstract fun verifyCode(phone: String)
    }

    interface SettingView : BaseMvpView {
        /**
         * exitSuccess is the view's only callback, while the model offers both exitLogin and
         * deleteAccount, each with an untyped Any response.
         */
        fun exitSuccess()
    }

    interface SettingModel {
        fun exitLogin(): Observable<BaseResponseEntity<Any>>
        fun deleteAccount(): Observable<BaseResponseEntity<Any>>
    }

    abstract class SettingPresenter : BaseRxMvpPresenter<SettingModel, SettingView>() {
        abstract fun exitLogin()
        abstract fun deleteAccount()
    }

    interface MineView : BaseMvpView {
        fun getUserInfoResult(result: UserInfo)
    }

    interface MineModel {
        /**
         * Returns the UserInfo that MineView.getUserInfoResult receives, which that callback
         * declares as non-null.
         */
        fun getUserInfo(userId: String): Observable<BaseResponseEntity<UserInfo>>
    }

    abstract class MinePresenter : BaseRxMvpPresenter<MineModel, MineView>() {
        abstract fun getUserInfo(userId: String)
    }

}
