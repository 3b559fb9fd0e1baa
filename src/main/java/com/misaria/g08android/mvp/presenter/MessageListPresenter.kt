/*
 * Handles a message list with actions: loading pages of messages, accepting or refusing a request
 * tied to a message, and recording a message's read status. On success, agree and refuse each
 * chain into disposeMessage, so one user action issues two requests. The first carries the
 * decision itself, and the second sets a status of "accepted" or "refused" on the same message_id.
 * When that status update completes, the same ReadStatusEntity is echoed back through
 * disposeMessageResult. All observers toast errors and dismiss the loading dialog when loading
 * finishes.
 */
package com.misaria.g08android.mvp.presenter

import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.ReadStatusEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.model.MessageListModel
import com.en.httputil.helper.RxHttpObserver

class MessageListPresenter : CommonContracts.MessageListPresenter() {

    override fun createModel(): CommonContracts.MessageListModel = MessageListModel()

    override fun disposeMessage(message_id: String, read: ReadStatusEntity) {
        model.disposeMessage(message_id, read).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String, entity: Any?) {
                // The entity returned by the server is ignored; the view receives the same
                // ReadStatusEntity that was sent.
                view?.disposeMessageResult(read)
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

    /**
     * isRefresh is not sent to the model; it is only passed to showError on failure, while the
     * paging values go straight to the model.
     */
    override fun getMessageList(level: String, type: String, page_index: Int, page_size: Int, isRefresh: Boolean) {
        model.getMessageList(level, type, page_index, page_size).subscribe(object : RxHttpObserver<List<MessageFirstLevel>>() {
            override fun onCompleted(msg: String, entity: List<MessageFirstLevel>?) {
                view?.setData(entity)
            }

            override fun onError(error: String, code: String) {
                view?.showToast(error, 1)
                view?.showError(Throwable(error), isRefresh)
            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun agree(message_id: String, id: String) {
        model.agree(id).subscribe(object : RxHttpObserver<JoinEntity>() {
            override fun onCompleted(msg: String, entity: JoinEntity?) {
                // If the body is empty, entity!! throws, which also skips the disposeMessage call
                // below.
                view?.agreeResult(entity!!)
                disposeMessage(message_id, ReadStatusEntity("accepted"))
            }

            override fun onError(error: String, code: String) {
                // A code of "-2" goes to agreeOrRefuseError with the message_id instead of a
                // toast; any other code is shown as a toast.
                if (code == "-2") {
                    view?.agreeOrRefuseError(message_id)
                } else {
                    view?.showToast(error, 1)
                }
            }

            override fun onLoadingStart() {
                attachObserver(this)
                // These two actions, unlike the list and status requests, show the loading dialog
                // themselves.
                view?.showLoadingDialog()
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }
        })
    }

    override fun refuse(message_id: String, id: String) {
        model.refuse(id).subscribe(object : RxHttpObserver<Any>() {
            override fun onCompleted(msg: String, entity: Any?) {
                // No result callback runs for refusing; the view only hears back through
                // disposeMessageResult once the status update completes.
                disposeMessage(message_id, ReadStatusEntity("refused"))
            }

            override fun onError(error: String, code: String) {
                if (code == "-2") {
                    view?.agreeOrRefuseError(message_id)
                } else {
                    view?.showToast(error, 1)
                }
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
}
