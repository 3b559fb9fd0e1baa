/*
 * Loads the message type list and records a message's read status. Each request goes through an
 * RxHttpObserver that forwards results to the view, shows errors as toasts and dismisses the
 * loading dialog when loading finishes.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.model.MessageModel
import com.en.httputil.helper.RxHttpObserver

class MessagePresenter : CommonContracts.MessagePresenter() {

    override fun createModel(): CommonContracts.MessageModel = MessageModel()

    override fun disposeMessage(message_id: String, entity: ReadStatusEntity) {
        model.disposeMessage(message_id, entity).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String, entity: Any?) {
                // The status passed in is shadowed by the callback's own entity parameter and is
                // not used here; the view only learns that the update completed.
                view?.disposeMessageResult()
            }

            override fun onError(error: String, code: String) {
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

    override fun getMessageTypeList() {
        model.getMessageTypeList().subscribe(object : RxHttpObserver<List<MessageFirstLevel>>() {
            override fun onCompleted(msg: String, entity: List<MessageFirstLevel>?) {
                // An empty body makes entity!! throw rather than passing null to the view.
                view?.getMessageTypeListResult(entity!!)
            }

            override fun onError(error: String, code: String) {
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
}
