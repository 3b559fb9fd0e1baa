/*
 * Shows a device's offline-notification setting and lets the user switch it on or off and pick how
 * long the device must be offline before a notice. initData takes the serial number from the
 * intent and asks the presenter for the current setting. getDataResult fills the time label,
 * switch and time row, then enables the switch listener. Switch changes and dialog picks send open
 * or close requests through the presenter. openResult and closeResult then update the screen, with
 * openResult showing the label held in mTime.
 */
package com.misaria.g08android.ui.device

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceOfflineEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.DeviceSetNoticePresenter
import com.misaria.g08android.widget.DeviceOfflineTimeDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_device_set_notice.*

class DeviceSetNoticeActivity :
    BaseMvpActivity<FamilyContracts.DeviceSetNoticeModel,
            FamilyContracts.DeviceSetNoticeView,
            FamilyContracts.DeviceSetNoticePresenter>(),
    FamilyContracts.DeviceSetNoticeView {

    // Read from the intent in initData; every presenter call asserts it is non-null, so a missing
    // extra throws.
    private var serial_number: String? = null
    // Label waiting to be shown: set before an open request and written to tv_time by openResult.
    private var mTime: String? = null
    // Stays false until getDataResult has set the switch, so that programmatic change sends no
    // open or close request.
    private var isCheckedChange: Boolean = false

    override fun createPresenter(): FamilyContracts.DeviceSetNoticePresenter {
        return DeviceSetNoticePresenter()
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_tab_title).text = "离线通知"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)){
            BarUtils.setStatusBarLightMode(this,false)}
        else{
            BarUtils.setStatusBarLightMode(this,true)

        }
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight()) //状态栏高度
    }

    override fun initData() {
        serial_number = intent.getStringExtra("serial_number")
        presenter.getDeviceOfflineData(serial_number!!)
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            this.finish()
        }
        tv_time.setOnClickListener {
            // Vertical offset handed to the dialog: the divider's bottom edge less the status bar
            // height, plus 10.
            val priceY = view_lin.bottom - BarUtils.getStatusBarHeight() + 10
            DeviceOfflineTimeDialog(mContext, priceY, setTimeData()) { time, dataTime ->
                mTime = time
                // dataTime is the value the dialog gives for the picked label; the label itself
                // waits in mTime until openResult.
                presenter.openOffline(serial_number!!, dataTime)
            }.show()
        }
        //打开或关闭离线通知
        switch_get.setOnCheckedChangeListener { _, isChecked ->
            if (isCheckedChange) {
                if (isChecked) {
                    // Turning the switch on defaults to one day, which is 86400 seconds.
                    mTime = "1天"
                    presenter.openOffline(serial_number!!, "86400")
                } else {
                    presenter.closeOffline(serial_number!!)
                }
            }
        }
    }

    //时间（小时，天）
    fun setTimeData(): MutableList<String> {
        val list = ArrayList<String>()
        list.add("3小时")
        list.add("8小时")
        list.add("1天")
        list.add("3天")
        list.add("5天")
        return list
    }

    override fun getDataResult(entity: DeviceOfflineEntity) {
        // Maps the stored seconds to a label, e.g. "10800" is 3 × 3600, three hours; "0" shows the
        // one-day default, and any other value leaves the text as it was.
        when (entity.time) {
            "0" -> tv_time.text = "1天"
            "10800" -> tv_time.text = "3小时"
            "28800" -> tv_time.text = "8小时"
            "86400" -> tv_time.text = "1天"
            "259200" -> tv_time.text = "3天"
            "432000" -> tv_time.text = "5天"
        }
        switch_get.isChecked = entity.isOpen
        if (entity.isOpen) {
            layou_time.visibility = View.VISIBLE
            view_lin.visibility = View.VISIBLE
        } else {
            layou_time.visibility = View.GONE
            view_lin.visibility = View.GONE
        }
        // Set only after isChecked above, so the listener has ignored that change.
        isCheckedChange = true
        // The switch becomes visible only once the current state is known.
        switch_get.visibility = View.VISIBLE
    }

    override fun closeResult() {
        layou_time.visibility = View.GONE
        view_lin.visibility = View.GONE
    }

    override fun openResult() {
        tv_time.text = mTime
        layou_time.visibility = View.VISIBLE
        view_lin.visibility = View.VISIBLE
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_set_notice
    }
}
