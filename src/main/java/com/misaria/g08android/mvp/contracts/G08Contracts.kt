/*
 * Declares the contracts for the G08 screens. These cover paged washroom lists, both overall and
 * per device, device binding with its status check, MQTT info and config fetches, and the ECG test
 * screen's user calls. Models return RxJava Observables of BaseResponseEntity. The two list views
 * receive their List of WashRoomEntity through BaseMvpLoadView, while other results use callbacks
 * declared here. The list presenters add an isRefresh flag that the models never receive, and
 * apart from the statistics call their other arguments pass straight through.
 */
package com.misaria.g08android.mvp.contracts

import com.misaria.g08android.entity.G08BindEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.entity.MqttDataRoomEntity
import com.misaria.g08android.entity.MqttInfoEntity
import com.misaria.g08android.entity.StatisticsEntity
import com.misaria.g08android.entity.WashRoomEntity
import com.en.httputil.entity.BaseResponseEntity
import com.xx.baseuilibrary.mvp.BaseMvpView
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseRxMvpPresenter
import io.reactivex.Observable

interface G08Contracts {
    interface WashRoomListModel {
        /**
         * All three list calls emit the same List of WashRoomEntity and take page_index and
         * page_size, so the view cannot tell from the data alone which list produced it.
         */
        fun getAllWashroomList(
            page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>

        fun getMineWashroomList(
            page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>

        /**
         * latest is the only extra filter here. The feedback list in WashRoomDeviceListModel takes
         * a seria_number instead.
         */
        fun getFeedBackWashroomList(
            latest: Boolean, page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>
    }

    interface WashRoomListView : BaseMvpLoadView<List<WashRoomEntity>> {
        /**
         * Takes a nullable String, so any implementation must accept a call with null.
         */
        fun refreshNub(nub:String?)
    }

    abstract class WashRoomListPresenter :
        BaseRxMvpPresenter<WashRoomListModel, WashRoomListView>() {
        /**
         * isRefresh is added at presenter level only; the matching model method takes just the two
         * paging values.
         */
        abstract fun getAllWashroomList(page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun getMineWashroomList(page_index: Int, page_size: Int, isRefresh: Boolean)
        abstract fun getFeedBackWashroomList(
            latest: Boolean, page_index: Int, page_size: Int, isRefresh: Boolean
        )
    }

    interface WashRoomDeviceListModel {
        /**
         * Every method in this model takes seria_number first, which is the only difference in
         * arguments from WashRoomListModel apart from the missing latest flag.
         */
        fun getAllWashroomList(
            seria_number: String, page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>

        fun getMineWashroomList(
            seria_number: String, page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>

        fun getFeedBackWashroomList(
            seria_number: String, page_index: Int, page_size: Int
        ): Observable<BaseResponseEntity<List<WashRoomEntity>>>

        //超级坐便统计api
        fun getStatistics(seria_number:String,type:String): Observable<BaseResponseEntity<StatisticsEntity>>
    }

    interface WashRoomDeviceListView : BaseMvpLoadView<List<WashRoomEntity>> {
        fun getStatisticsResult(entity:StatisticsEntity)
    }

    abstract class WashRoomDeviceListPresenter :
        BaseRxMvpPresenter<WashRoomDeviceListModel, WashRoomDeviceListView>() {
        abstract fun getAllWashroomList(
            seria_number: String, page_index: Int, page_size: Int, isRefresh: Boolean
        )

        abstract fun getMineWashroomList(
            seria_number: String, page_index: Int, page_size: Int, isRefresh: Boolean
        )

        abstract fun getFeedBackWashroomList(
            seria_number: String, page_index: Int, page_size: Int, isRefresh: Boolean
        )

        /**
         * Unlike the three list methods above, this presenter call has no isRefresh flag and takes
         * exactly the model's arguments.
         */
        abstract fun getStatistics(seria_number:String,type:String)

    }

    interface DeviceConnetModel {
        fun bindG08(body: G08BindEntity): Observable<BaseResponseEntity<Any>>
        /**
         * deviceAddress is the only nullable argument; bssid, phoneAddress and serialNumber must
         * all be supplied.
         */
        fun getBindG08Status(
            bssid: String, phoneAddress: String,
            deviceAddress: String?,
            serialNumber: String
        ): Observable<BaseResponseEntity<String>>
    }

    interface DeviceConnetView : BaseMvpView {
        fun bindG08ResultSucceed()
        fun bindG08ResultFail()
        fun getBindG08StatusResultSucceed(status: String)
        /**
         * The success callback always gets a non-null status, but the failure callback takes
         * String?, so the view must handle a failure that carries no status.
         */
        fun getBindG08StatusResultFail(status: String?)
    }

    abstract class DeviceConnetPresenter :
        BaseRxMvpPresenter<DeviceConnetModel, DeviceConnetView>() {
        abstract fun bindG08(body: G08BindEntity)
        abstract fun getBindG08Status(
            bssid: String, phoneAddress: String,
            deviceAddress: String?,
            serialNumber: String
        )
    }

    interface SetTemperatureModel {
        fun getMqttData(): Observable<BaseResponseEntity<MqttInfoEntity>>
        /**
         * getMqttData takes no arguments, while getMqttConfig is per seria_number and emits a
         * different entity. The view declares only success callbacks for both calls.
         */
        fun getMqttConfig(seria_number: String): Observable<BaseResponseEntity<MqttDataRoomEntity>>
    }

    interface SetTemperatureView : BaseMvpView {
        fun getMqttDataSucceed(entity: MqttInfoEntity)
        fun getMqttConfigSucceed(entity: MqttDataRoomEntity)
    }

    abstract class SetTemperaturePresenter :
        BaseRxMvpPresenter<SetTemperatureModel, SetTemperatureView>() {
        abstract fun getMqttData()
        abstract fun getMqttConfig(seria_number: String)
    }

    interface ECGTestModel {
        //获取疾病史
        fun getJiBinShi(userId: String): Observable<BaseResponseEntity<List<JiBingShiEntity>>>

        //设置用户个人信息
        fun setUserInfo(userId: String, user: JianKangEntity): Observable<BaseResponseEntity<Any>>

        //获取用户个人详情
        fun getUserInfo(userId: String): Observable<BaseResponseEntity<JianKangEntity>>

        //设备数据给用户
        fun setDataToUser(serialNumber: String, userId: String): Observable<BaseResponseEntity<Any>>
    }

    interface ECGTestView : BaseMvpView {
        fun getJiBinShiResult(result: List<JiBingShiEntity>)
        fun setUserInfoResult()
        /**
         * Nullable, so the view must handle a user whose details come back empty. The other three
         * callbacks here take either a non-null list or nothing.
         */
        fun getUserInfoResult(result: JianKangEntity?)
        fun setDataToUserResult()
    }

    abstract class ECGTestPresenter :
        BaseRxMvpPresenter<ECGTestModel, ECGTestView>() {
        abstract fun getJiBinShi(userId: String)
        abstract fun setUserInfo(userId: String, user: JianKangEntity)
        abstract fun getUserInfo(userId: String)
        /**
         * setDataToUser emits Any, so setDataToUserResult takes no arguments; the serialNumber and
         * userId stay with the caller.
         */
        abstract fun setDataToUser(serialNumber: String, userId: String)
    }


}
