package com.misaria.g08android.mvp.contracts

import android.bluetooth.BluetoothDevice

import com.misaria.g08android.entity.DeviceDetailsEntity
import com.misaria.g08android.entity.DeviceEntity
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangDetailsEntity
import com.misaria.g08android.entity.JianKangDetailsNewEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.entity.JianKangInputDataListEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.entity.WeeklyListEntity
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter

import io.reactivex.Observable

/**
 * Groups one View, Model and Presenter per screen. Every Model call returns an Observable of the
 * server envelope, with Any where no payload is read. Presenter methods return nothing, so each
 * result reaches the screen only through a View callback.
 */
interface JianKangContracts {

    interface JianKangInfoView : BaseMvpView {
        fun getUserInfoResult(result: JianKangEntity?)
        fun setUserInfoResult()
        fun getJiBinShiResult(result: List<JiBingShiEntity>)
    }

    interface JianKangInfoModel {
        fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
        fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>>
        fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>>
    }

    /**
     * Mirrors the model's three requests one to one. Each result comes back through the View
     * callback with the same stem, e.g. getJiBinShi to getJiBinShiResult.
     */
    abstract class JianKangInfoPresenter : BaseRxMvpPresenter<JianKangInfoModel, JianKangInfoView>() {
        abstract fun getUserInfo(userId: String)
        abstract fun setUserInfo(userId: String, user: JianKangEntity)
        abstract fun getJiBinShi(userId: String)
    }

    /**
     * The load-view payload is a nullable list, so this screen must handle null as well as an
     * empty list.
     */
    interface DeviceView : BaseMvpLoadView<List<DeviceEntity>?> {
        fun getDeviceListResult(list: List<DeviceEntity>)
        /**
         * serialNumber comes back with the member list so the view can pair the members with the
         * device serial it asked about. It is the same value passed to getAllMembers.
         */
        fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>, serialNumber: String)
    }

    interface DeviceModel {
        fun getDeviceList(familyId: String): Observable<BaseResponseEntity<List<DeviceEntity>>>

        /**获取家庭成员*/
        fun getAllMembers(isSelf: Boolean, serialNumber: String): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>

        fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>>

    }

    abstract class DevicePresenter : BaseRxMvpPresenter<DeviceModel, DeviceView>() {
        /**
         * isRefresh exists only on the presenter. The model request has no such flag, so refresh
         * versus append is settled before results reach the view.
         */
        abstract fun getDeviceList(familyId: String, isRefresh: Boolean)
        abstract fun getAllMembers(isSelf: Boolean, serialNumber: String)
        /**
         * showLoding only drives the presenter's loading display and is not passed to the model.
         */
        abstract fun getDeviceData(showLoding: Boolean, serial_number: String)
    }

    interface ScanQRCodeView : BaseMvpView {
        /**
         * The serial number is handed back alongside ProductAddInfo rather than read out of it.
         */
        fun getDeviceResult(data: ProductAddInfo, serial_number: String)
        /**
         * Both the error code and the message arrive as strings in this single failure callback.
         */
        fun errResult(errcode: String, message: String)
    }

    interface ScanQRCodeModel {
        fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>>
    }

    abstract class ScanQRCodePresenter : BaseRxMvpPresenter<ScanQRCodeModel, ScanQRCodeView>() {
        abstract fun getDeviceData(showLoding: Boolean, serial_number: String)
    }

    interface BluetoothListFragmentView : BaseMvpView {
        /**
         * The BluetoothDevice is passed back on success and on failure, so the view can match each
         * result to the scanned device it came from.
         */
        fun getDeviceResult(data: ProductAddInfo, serial_number: String, device: BluetoothDevice)
        fun errResult(device: BluetoothDevice)
    }

    interface BluetoothListFragmentModel {
        fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>>
    }

    abstract class BluetoothListFragmentPresenter : BaseRxMvpPresenter<BluetoothListFragmentModel, BluetoothListFragmentView>() {
        /**
         * device only travels to the View callbacks; the model looks the product up by
         * serial_number alone.
         */
        abstract fun getDeviceData(device: BluetoothDevice, serial_number: String)
    }

    interface DeviceDetailsView : BaseMvpView {
        fun getDeviceDetailsResult(details: DeviceDetailsEntity)
        fun renameResult()
        fun unbindResult()
        fun getProductResult(data: ProductAddInfo)
    }

    interface DeviceDetailsModel {
        fun getDeviceDetails(serial_number: String): Observable<BaseResponseEntity<DeviceDetailsEntity>>
        fun deviceUnbind(serial_number: String): Observable<BaseResponseEntity<Any>>
        fun deviceRename(serial_number: String, deviceName: String): Observable<BaseResponseEntity<Any>>
        fun getDeviceData(serial_number: String): Observable<BaseResponseEntity<ProductAddInfo>>
    }

    abstract class DeviceDetailsPresenter : BaseRxMvpPresenter<DeviceDetailsModel, DeviceDetailsView>() {
        abstract fun getDeviceDetails(serial_number: String)
        abstract fun deviceUnbind(deviceId: String)
        abstract fun deviceRename(deviceId: String, deviceName: String)
        abstract fun getDeviceData(serial_number: String)
    }

    /**
     * Shares the list entity and the empty and all-read callbacks with WeeklyView. It adds the
     * type list and the unread-count request.
     */
    interface WeeklyListView : BaseMvpLoadView<List<WeeklyListEntity>?> {
        fun getWeeklyTypeResult(list: List<WeeklyTypeEntity>)
        /**
         * The list may be null; isEmpty tells the view whether there is anything to show.
         */
        fun emptyDataResult(isEmpty: Boolean, list: List<WeeklyListEntity>?)
        /**
         * isOk reports the outcome of allRed, whose response body is typed Any.
         */
        fun allRedResult(isOk: Boolean)
    }

    interface WeeklyListModel {
        fun getWeeklyType(): Observable<BaseResponseEntity<List<WeeklyTypeEntity>>>
        fun getWeeklyList(userId: String?, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<WeeklyListEntity>>>
        fun getUnRedWeekly(): Observable<BaseResponseEntity<Int>>
        fun allRed(userId: String?): Observable<BaseResponseEntity<Any>>
    }

    abstract class WeeklyListPresenter : BaseRxMvpPresenter<WeeklyListModel, WeeklyListView>() {
        abstract fun getWeeklyType()
        abstract fun getWeeklyList(userId: String?, page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun getUnRedWeekly()
        abstract fun allRed(userId: String?)
    }

    interface WeeklyView : BaseMvpLoadView<List<WeeklyListEntity>?> {
        fun emptyDataResult(isEmpty: Boolean, list: List<WeeklyListEntity>?)
        fun allRedResult(isOk: Boolean)
    }

    interface WeeklyModel {
        fun getWeeklyList(userId: String?, page_index: Int, page_size: Int): Observable<BaseResponseEntity<List<WeeklyListEntity>>>
        fun allRed(id: String?): Observable<BaseResponseEntity<Any>>
    }

    abstract class WeeklyPresenter : BaseRxMvpPresenter<WeeklyModel, WeeklyView>() {
        abstract fun getWeeklyList(userId: String?, page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun allRed(id: String?)

    }

    interface LookECGImageView : BaseMvpView {
        fun getECGResult(result: ECGDataEntity)
        fun setUserInfoResult()
        fun getUserInfoResult(result: JianKangEntity?)
        /**
         * The view receives only a Boolean, so the presenter must reduce the JianKangEntity from
         * isFistInputData to isEmpty.
         */
        fun isFistResult(isEmpty: Boolean)
        fun getJiBinShiResult(result: List<JiBingShiEntity>)
    }

    interface LookECGImageModel {
        fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>>
        fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
        fun isFistInputData(userId: String): Observable<BaseResponseEntity<JianKangEntity>>
        fun getECG(batchId: String): Observable<BaseResponseEntity<ECGDataEntity>>
        fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>>
    }

    abstract class LookECGImagePresenter : BaseRxMvpPresenter<LookECGImageModel, LookECGImageView>() {
        abstract fun setUserInfo(userId: String, user: JianKangEntity)
        abstract fun getUserInfo(userId: String)
        abstract fun isFistInputData(userId: String)
        abstract fun getECG(batchId: String)
        abstract fun getJiBinShi(userId: String)
    }

    interface JianKangDetailsView : BaseMvpView {
        fun getDataResult(list: List<JianKangDetailsEntity>)
        fun getDataResult2(list: List<JianKangDetailsNewEntity>)
    }

    /**
     * Two forms of the same query with identical parameters. They differ only in the entity
     * returned, and each lands in its own callback: getDataResult or getDataResult2.
     */
    interface JianKangDetailsModel {
        fun getJianKangDetaile(sensor_type: String, time_type: String, lastDay: String?, userId: String?,
                                serial_number: String?): Observable<BaseResponseEntity<List<JianKangDetailsEntity>>>

        fun getJianKangDetaile2(sensor_type: String, time_type: String, lastDay: String?, userId: String?,
                                serial_number: String?): Observable<BaseResponseEntity<List<JianKangDetailsNewEntity>>>
    }

    abstract class JianKangDetailsPresenter : BaseRxMvpPresenter<JianKangDetailsModel, JianKangDetailsView>() {
        abstract fun getJianKangDetaile(sensor_type: String, time_type: String, lastDay: String?, userId: String?,
                                         serial_number: String?)

        abstract fun getJianKangDetaile2(sensor_type: String, time_type: String, lastDay: String?, userId: String?,
                                         serial_number: String?)
    }

    interface JianKangHistoryView : BaseMvpLoadView<List<JianKangHistoryEntity>?> {
        /**
         * Unlike the weekly views, the empty signal here carries no list.
         */
        fun emptyDataResult(isEmpty: Boolean)

    }

    interface JianKangHistoryModel {
        fun getHistory(sensor_type: String, userId: String, page_index: Int, page_size: Int)
                : Observable<BaseResponseEntity<List<JianKangHistoryEntity>>>
    }

    /**
     * Adds isRefresh on top of the model's page_index and page_size.
     */
    abstract class JianKangHistoryPresenter : BaseRxMvpPresenter<JianKangHistoryModel, JianKangHistoryView>() {
        abstract fun getHistory(sensor_type: String, userId: String, page_index: Int, page_size: Int, isRefresh: Boolean)
    }

    interface JiankangInputView : BaseMvpView {
        fun inputResult()
        fun getInputDataListResult(list: List<JianKangInputDataListEntity>)

        /**
         * 获取家庭成员
         */
        fun getAllMembersResult(list: List<FamilyAddMemberEntity.Members>)
    }

    interface JiankangInputModel {
        fun inputJianKangData(data: JianKangInputEntity)
                : Observable<BaseResponseEntity<Any>>

        fun getInputDataList(userId: String): Observable<BaseResponseEntity<List<JianKangInputDataListEntity>>>

        /**获取家庭成员*/
        fun getAllMembers(isSelf: Boolean, serialNumber: String?): Observable<BaseResponseEntity<List<FamilyAddMemberEntity.Members>>>
    }

    abstract class JiankangInputPresenter : BaseRxMvpPresenter<JiankangInputModel, JiankangInputView>() {
        abstract fun inputJianKangData(data: JianKangInputEntity)
        abstract fun getInputDataList(userId: String)

        /**获取家庭成员*/
        abstract fun getAllMembers(isSelf: Boolean, serialNumber: String?)
    }

    /**
     * Reads the same history entity as JianKangHistoryView. It can also submit new data through
     * inputJianKangData and reports that through inputResult.
     */
    interface JiankangInputDataListView : BaseMvpLoadView<List<JianKangHistoryEntity>?> {
        fun emptyDataResult(isEmpty: Boolean)
        fun inputResult()

    }

    interface JiankangInputDataListModel {
        fun getDataList(sensor_type: String, userId: String, page_index: Int, page_size: Int)
                : Observable<BaseResponseEntity<List<JianKangHistoryEntity>>>

        fun inputJianKangData(data: JianKangInputEntity)
                : Observable<BaseResponseEntity<Any>>
    }

    abstract class JiankangInputDataListPresenter : BaseRxMvpPresenter<JiankangInputDataListModel, JiankangInputDataListView>() {
        abstract fun getDataList(sensor_type: String, userId: String, page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun inputJianKangData(data: JianKangInputEntity)
    }
}
