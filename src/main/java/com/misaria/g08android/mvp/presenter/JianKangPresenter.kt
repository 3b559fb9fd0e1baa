/*
 * Loads a member list and a paged list of health data through the model from createModel. Both
 * methods subscribe an anonymous RxHttpObserver. They report errors as a toast plus the shared
 * getDataError callback, and they dismiss the loading dialog in onLoadingFinish. A null result is
 * dropped without any view callback. View calls are skipped while the nullable view is unset.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.model.JianKangModel
import com.en.httputil.helper.RxHttpObserver

class JianKangPresenter : FamilyContracts.JianKangPresenter() {
    override fun getMembers(isSelf:Boolean,serialNumber: String?) {
        model.getMembers(isSelf, serialNumber).subscribe(object : RxHttpObserver<List<FamilyAddMemberEntity.Members>>() {
            override fun onCompleted(msg: String?, entity: List<FamilyAddMemberEntity.Members>?) {
                entity?.let {
                    // An empty list is still delivered; only null skips this call.
                    view?.getMembersResult(it)
                }
            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.getDataError()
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

    /**
     * pageIndex and page_size go to the model unchanged. pageIndex is also read in onLoadingStart
     * to decide whether to show the dialog.
     */
    override fun getJiankangData(userId: String, pageIndex: Int, page_size: Int) {
        model.getJiankangData(userId, pageIndex, page_size).subscribe(object : RxHttpObserver<List<JiankangMemberRoomEntity>>() {
            override fun onCompleted(msg: String?, entity: List<JiankangMemberRoomEntity>?) {
                entity?.let {
                    view?.getJiankangDataResult(entity)
                }

            }

            override fun onError(error: String?, code: String?) {
                view?.showToast(error, 1)
                view?.getDataError()
            }

            override fun onLoadingStart() {
                // Only the first page shows the loading dialog
                if (pageIndex == 1)
                    view?.showLoadingDialog()
                // Here attachObserver runs after the dialog decision, and it runs for every page.
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                // Runs for every page. For pageIndex 2, dismissLoadingDialog is still called even
                // though this request opened no dialog.
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): FamilyContracts.JianKangModel = JianKangModel()
}
