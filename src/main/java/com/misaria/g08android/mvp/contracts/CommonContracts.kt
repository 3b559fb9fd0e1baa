/*
 * Declares the model, view and presenter contracts for the main screen, the app update check and
 * the two message screens. In each trio, the model exposes network calls as RxJava Observables of
 * BaseResponseEntity. The view receives the results. The abstract presenter is bound to that model
 * and view through BaseRxMvpPresenter and declares the Unit-returning methods a screen calls to
 * start each request. Presenter methods mirror model methods by name, sometimes with extra
 * arguments the model never receives, such as isRefresh or message_id.
 */
package com.misaria.g08android.mvp.contracts

import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.JoinEntity
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.entity.NewDataWCEntity
import com.misaria.g08android.entity.ReadStatusEntity
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter
import io.reactivex.Observable

interface CommonContracts {
    //主页
    interface MainModel {
        fun getDeviceList(): Observable<BaseResponseEntity<List<DeviceEntity>>>
        fun joinFamily(id: String): Observable<BaseResponseEntity<JoinEntity>>
        fun getUnRedWeekly(): Observable<BaseResponseEntity<Int>>
        fun getUnRedMsg(): Observable<BaseResponseEntity<Int>>
        fun updateCheck(): Observable<BaseResponseEntity<AppUpdateEntity>>
        fun getNewWcData(): Observable<BaseResponseEntity<NewDataWCEntity>>
    }

    interface MainView : BaseMvpView {
        fun getDeviceListResult(list: List<DeviceEntity>?)
        /**
         * The model's joinFamily emits only a JoinEntity, so the inviteId handed back here has to
         * come from the id the presenter's joinFamily was called with.
         */
        fun joinFamilyResult(entity: JoinEntity, inviteId: String)
        /**
         * The weekly count arrives as a non-null Int, but getUnRedMsgResult below takes Int?, so
         * only the message count callback must cope with a null value.
         */
        fun getUnRedWeeklyResult(count: Int)
        fun getUnRedMsgResult(entity: Int?)
        fun updateResult(entity: AppUpdateEntity)
        fun getNewWcDataResult(entity: NewDataWCEntity?)
    }

    abstract class MainPresenter :
        BaseRxMvpPresenter<MainModel, MainView>() {
        abstract fun getDeviceList()
        abstract fun joinFamily(id: String)
        abstract fun getUnRedWeekly()
        abstract fun getUnRedMsg()
        abstract fun updateCheck()
        abstract fun getNewWcData()
    }

    //进入新版本更新
    interface AppUpdataModel {
        /**
         * Same signature as MainModel.updateCheck, and AppUpdataView.updateResult matches
         * MainView.updateResult, so one class could implement both the main and the update
         * contracts.
         */
        fun updateCheck(): Observable<BaseResponseEntity<AppUpdateEntity>>
    }

    interface AppUpdataView : BaseMvpView {
        fun updateResult(entity: AppUpdateEntity)
    }

    abstract class AppUpdataPresenter :
        BaseRxMvpPresenter<AppUpdataModel, AppUpdataView>() {
        abstract fun updateCheck()
    }

    //获取消息分类
    interface MessageModel {
        fun getMessageTypeList(): Observable<BaseResponseEntity<List<MessageFirstLevel>>>
        /**
         * The response payload is typed Any, and MessageView.disposeMessageResult takes no
         * arguments, so nothing from the response body reaches this view.
         */
        fun disposeMessage(message_id:String,entity: ReadStatusEntity): Observable<BaseResponseEntity<Any>>
    }

    interface MessageView : BaseMvpView {
        fun getMessageTypeListResult(list: List<MessageFirstLevel>)
        fun disposeMessageResult()
    }

    abstract class MessagePresenter :
        BaseRxMvpPresenter<MessageModel, MessageView>() {
        abstract fun getMessageTypeList()
        abstract fun disposeMessage(message_id:String,entity: ReadStatusEntity)
    }

    //获取消息列表
    interface MessageListModel {
        fun getMessageList(
            level: String,
            type: String,
            page_index: Int,
            page_size: Int
        ): Observable<BaseResponseEntity<List<MessageFirstLevel>>>

        fun disposeMessage(message_id:String,entity: ReadStatusEntity): Observable<BaseResponseEntity<Any>>
        //同意
        fun agree(id:String): Observable<BaseResponseEntity<JoinEntity>>
        //拒绝
        fun refuse(id:String): Observable<BaseResponseEntity<Any>>
    }

    /**
     * The list that getMessageList emits has the same type as this BaseMvpLoadView parameter, so
     * paged message data goes through the base view rather than a callback declared here.
     */
    interface MessageListView : BaseMvpLoadView<List<MessageFirstLevel>> {
        /**
         * Unlike MessageView, this callback receives a ReadStatusEntity, while the model emits
         * only Any; the entity passed here can only be the one the presenter's disposeMessage
         * received.
         */
        fun disposeMessageResult(read: ReadStatusEntity)
        fun agreeResult(entity: JoinEntity)
        fun agreeOrRefuseError(message_id:String)
    }

    abstract class MessageListPresenter :
        BaseRxMvpPresenter<MessageListModel, MessageListView>() {
        /**
         * isRefresh exists only at presenter level; the model's getMessageList takes the other
         * four values but not this flag.
         */
        abstract fun getMessageList(
            level: String,
            type: String,
            page_index: Int,
            page_size: Int,
            isRefresh: Boolean
        )

        abstract fun disposeMessage(message_id:String,entity: ReadStatusEntity)
        //同意
        abstract fun agree(message_id:String,id:String)
        //拒绝
        abstract fun refuse(message_id:String,id:String)
    }

}
