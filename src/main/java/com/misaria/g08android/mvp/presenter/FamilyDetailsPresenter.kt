/*
 * Drives the family details screen: deleting, leaving and renaming a family, loading its details,
 * and following or unfollowing a user. Each method subscribes an RxHttpObserver to the matching
 * model request. On start the observer only passes itself to attachObserver and opens no loading
 * dialog, while on finish it dismisses the loading dialog. Most success callbacks report back the
 * request's own arguments rather than the response body. Errors become toasts, except for one
 * detail error code.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.FamilyDetailsModel
import com.en.httputil.helper.RxHttpObserver

class FamilyDetailsPresenter : FamilyContracts.FamilyDetailPresenter() {

    /**
     * On success the view receives the same familyId that was sent, and the response entity is
     * never read.
     */
    override fun deleteFamily(familyId: String) {
        model.deleteFamily(familyId)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.deleteFamilyResult(familyId)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * Mirrors deleteFamily but reports through exitFamilyResult, again echoing the familyId
     * argument instead of any response data.
     */
    override fun exitFamily(familyId: String) {
        model.exitFamily(familyId)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.exitFamilyResult(familyId)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * The view is given the name that was requested, not a name read back from the server. What it
     * shows after success is therefore exactly the value that was submitted.
     */
    override fun familyRename(familyId: String, name: String) {
        model.familyRename(familyId, name)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.familyRenameResult(name)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * Loads one family's details; unlike every other method here, its error handler branches on
     * the error code.
     */
    override fun getFamilyDetail(familyId: String) {
        model.getFamilyDetail(familyId)
                .subscribe(object : RxHttpObserver<FamilyDetailsEntity>() {
                    override fun onCompleted(msg: String?, entity: FamilyDetailsEntity?) {
                        // A null details entity throws at `!!` instead of reaching
                        // getDetailResult.
                        view?.getDetailResult(entity!!)
                    }
                    // Any code other than "-2", including a null code, falls to the toast branch.
                    // For example, code "500" shows a toast, while "-2" calls getDetailErr with
                    // the same message.
                    override fun onError(error: String, code: String?) {
                        // Code "-2" goes to getDetailErr instead of a toast.
                        if (code == "-2") {
                            view?.getDetailErr(error)
                        } else {
                            view?.showToast(error, 1)
                        }
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * Unfollow and follow share one view callback: followResult(false) here and followResult(true)
     * in follow. The flag is therefore the follow state once the request succeeds.
     */
    override fun cancelFollow(userId: String) {
        model.cancelFollow(userId)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.followResult(false)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    override fun follow(userId: String) {
        model.follow(userId)
                .subscribe(object : RxHttpObserver<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        view?.followResult(true)
                    }

                    override fun onError(error: String?, code: String?) {
                        view?.showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                        attachObserver(this)
                    }

                    override fun onLoadingFinish() {
                        view?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * Creates a new FamilyDetailsModel on each call.
     */
    override fun createModel(): FamilyContracts.FamilyDetailModel {
        return FamilyDetailsModel()
    }
}
