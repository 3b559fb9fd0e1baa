/*
 * Sends user-profile edits and avatar uploads to the UserInfoModel returned by createModel, and
 * reports each request's progress back to the view. Both calls use the same observer pattern:
 * onLoadingStart passes the observer to attachObserver and shows a loading dialog, onLoadingFinish
 * dismisses it, success calls a view result method, and an error becomes a long toast.
 */
package com.misaria.g08android.mvp.presenter

import android.widget.Toast
import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.model.UserInfoModel
import com.en.httputil.helper.RxHttpObserver
import okhttp3.MultipartBody

class UserInfoPresenter : PassportContracts.UserInfoPresenter(){
    override fun setUserInfo(user: UserInfo) {
        model.setUserInfo(user).subscribe(object :RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // The view gets back the same user object that was sent; the response entity is
                // ignored.
                view?.setUserInfoResult(user)
            }
            override fun onError(error: String?, code: String?) {
               view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun uploadImage(userId:String,part: MultipartBody.Part) {
        model.uploadImage(userId,part).subscribe(object :RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                // Success passes no data to the view; both msg and entity are dropped.
                view?.uploadImageSuccess()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, Toast.LENGTH_LONG)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog("上传中...")
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): PassportContracts.UserInfoModel {
        return UserInfoModel()
    }
}
