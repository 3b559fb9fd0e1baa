/*
 * Loads the data for the main health screen through the model from createModel: the device list of
 * a family, the banner list, the health data and the member list. Each method subscribes an
 * anonymous RxHttpObserver whose onLoadingStart calls attachObserver. Most errors raise a toast,
 * and three of the methods also notify the view through their own error callback. Only getBanner
 * opens a loading dialog, yet every method apart from getBanner dismisses the dialog in
 * onLoadingFinish. getBanner closes its dialog only in onError. View calls are skipped while the
 * nullable view is unset.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.BannerEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.JianKangMainModel
import com.en.httputil.helper.RxHttpObserver

class JianKangMainPresenter : FamilyContracts.JianKangMainPresenter() {
    override fun getDeviceList(familyId: String?, isRefresh: Boolean) {
        // Only familyId reaches the model; isRefresh is not used in this method.
        model.getDeviceList(familyId).subscribe(object : RxHttpObserver<List<DeviceEntity>>() {
            override fun onCompleted(msg: String?, entity: List<DeviceEntity>?) {
                // A null list produces no view callback, but an empty list is delivered.
                if (entity != null) {
                    view?.getDeviceListResult(entity)
                }
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                // Besides the toast, the view learns of the failure through getDeviceListError.
                // getBannerError and getJiankangDataError below do the same for their requests.
                view?.getDeviceListError()
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun getBanner() {
        model.getBanner().subscribe(object : RxHttpObserver<List<BannerEntity>>() {
            override fun onCompleted(msg: String?, entity: List<BannerEntity>?) {
                // entity!! throws a NullPointerException if the call completes with a null list.
                view?.getBannerResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.dismissLoadingDialog()
                view?.getBannerError()
            }

            override fun onLoadingStart() {
                attachObserver(this)
                view?.showLoadingDialog()
            }

            // Left empty, so on success the dialog opened in onLoadingStart is not dismissed by
            // this observer.
            override fun onLoadingFinish() {
            }
        })
    }

    override fun getJiankangData() {
        model.getJiankangData().subscribe(object : RxHttpObserver<JiankangMemberRoomEntity>() {
            override fun onCompleted(msg: String?, entity: JiankangMemberRoomEntity?) {
                // The entity is forwarded even when null, so getJiankangDataResult must accept
                // null.
                view?.getJiankangDataResult(entity)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.getJiankangDataError()
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun getAllMembers(isSelf: Boolean, serialNumber: String) {
        model.getAllMembers(isSelf, serialNumber).subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity.Members>>() {
            override fun onCompleted(msg: String?, entity: List<FamilyAddMemberEntity.Members>?) {
                // serialNumber is passed back with the list, so the view receives the value this
                // request was made with. A null list throws here because of entity!!.
                view?.getAllMembersResult(entity!!,serialNumber)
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

    override fun createModel(): FamilyContracts.JianKangMainModel = JianKangMainModel()
}
