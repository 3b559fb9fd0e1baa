/*
 * Sends entered health data and loads two lists, the family members and the entered data list,
 * through the model from createModel. Each method subscribes an anonymous RxHttpObserver.
 * onLoadingStart calls attachObserver and then opens a loading dialog, onCompleted forwards the
 * result to the view, onError shows the error text as a toast, and onLoadingFinish dismisses the
 * dialog. All view calls go through a nullable reference and are skipped when no view is set.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JianKangInputDataListEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.JianKangInputModel
import com.en.httputil.helper.RxHttpObserver

class JianKangInputPresenter : JianKangContracts.JiankangInputPresenter() {
    override fun inputJianKangData(data: JianKangInputEntity) {
        // The response body is ignored; inputResult only signals that the call completed.
        model.inputJianKangData(data).subscribe(object : RxHttpObserver<Any>(){
            override fun onCompleted(msg: String?, entity: Any?) {
                view?.inputResult()
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
            }

            override fun onLoadingStart() {
                attachObserver(this)
                // Only this dialog carries its own text; the other two methods use the default
                // showLoadingDialog.
                view?.showLoadingDialog("正在录入...")
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    /**
     * serialNumber may be null and is passed to the model unchanged, together with isSelf.
     */
    override fun getAllMembers(isSelf:Boolean,serialNumber: String?) {
        model.getAllMembers(isSelf, serialNumber).subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity.Members>>(){
            override fun onCompleted(msg: String?, entity: List<FamilyAddMemberEntity.Members>?) {
                // entity!! throws a NullPointerException in this callback if the call completes
                // with a null list. An empty list passes through normally.
                view?.getAllMembersResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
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

    override fun getInputDataList(userId: String) {
        model.getInputDataList(userId).subscribe(object : RxHttpObserver<List<JianKangInputDataListEntity>>(){
            override fun onCompleted(msg: String?, entity: List<JianKangInputDataListEntity>?) {
                // Same rule as getAllMembers: a null list throws here, while an empty list reaches
                // the view.
                view?.getInputDataListResult(entity!!)
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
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

    override fun createModel(): JianKangContracts.JiankangInputModel = JianKangInputModel()
}
