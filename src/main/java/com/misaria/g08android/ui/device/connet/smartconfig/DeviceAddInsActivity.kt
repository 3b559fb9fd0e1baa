/*
 * Shows a product's binding instructions before the user goes on to pairing, then opens
 * EspTouchDeviceConnectActivity. initData reads bindEntity from the intent. The product info
 * either comes straight from the intent or from a presenter lookup by serial number that answers
 * through getDeviceResult. Both paths end in setViewData, which fills the image, the instruction
 * text, the confirmation check and the problem link, using a default for each empty field. The add
 * button stays disabled until the confirmation is checked, unless the product gives no
 * confirmation text.
 */
package com.misaria.g08android.ui.device.connet.smartconfig

import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceBindEntity
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.ScanQRCodePresenter
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.utils.MyAndroidUtils
import com.misaria.g08android.widget.DeviceConnetHintDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight

import kotlinx.android.synthetic.main.activity_device_addins.*

/**
 * 进入绑定设备页面
 */
class DeviceAddInsActivity : BaseMvpActivity<JianKangContracts.ScanQRCodeModel, JianKangContracts.ScanQRCodeView, JianKangContracts.ScanQRCodePresenter>() , JianKangContracts.ScanQRCodeView{
    // Supplies the presenter whose getDeviceData call reports back through getDeviceResult or
    // errResult.
    override fun createPresenter(): JianKangContracts.ScanQRCodePresenter {
        return ScanQRCodePresenter()
    }

    // Read in initData; its source decides where the product info comes from, and it is passed on
    // unchanged to the next screen.
    private var bindEntity: DeviceBindEntity?=null
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_device_addins
    }

    // Created on the first tap and reused afterwards, so it keeps the problem title and text that
    // mData had at that first tap.
    var hintDialog: DeviceConnetHintDialog?=null

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            //深色模式
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            //浅色模式
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Gives the placeholder view the status bar's height, so the content starts below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        // The button starts disabled; rad_btn's listener or setViewData enables it later.
        btn_add.isEnabled = false
    }

    override fun initData() {
        MANServiceUtils.send("6_enter_networke_view",0,"DeviceAddIns",null)
        // The cast is to a non-null type, so a missing extra throws here.
        bindEntity = intent.getSerializableExtra("bindEntity") as DeviceBindEntity
        // For example, source "bind_source" uses the ProductAddInfo passed in, while any other
        // value looks the device up by serial number.
        if (bindEntity!!.source == "bind_source") {
            mData = intent.getSerializableExtra("ProductAddInfo") as ProductAddInfo
            //展示
            tv_tab_title.text = mData?.name
            setViewData(mData)
        } else {
            //根据sn查找设备信息
             presenter.getDeviceData(true,bindEntity?.serial_number!!)
        }

    }

    override fun initEvent() {
        iv_back.setOnClickListener { this.finish() }
        // Sets the enabled state and the background together, so a disabled button always shows
        // the gray background.
        rad_btn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                btn_add.isEnabled = true
                btn_add.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.app_btn_bg
                )
            } else {
                btn_add.isEnabled = false
                btn_add.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.app_btn_bg_gray
                )
            }

        }
        btn_add.setOnClickListener {

            // When there is no network, the tap does nothing in this method.
            if (MyAndroidUtils.isNetConnet()) {
                var intent = Intent(mContext, EspTouchDeviceConnectActivity::class.java);
                intent.putExtra("ProductAddInfo", mData)
                intent.putExtra("bindEntity", bindEntity)
                startActivity(intent);
            }

        }
        bule_no_light_tv.setOnClickListener {
            if (hintDialog == null) {
                hintDialog =
                    DeviceConnetHintDialog(
                        mContext,
                        mData?.bind_instruction?.problem_title,
                        mData?.bind_instruction?.problem_text
                    )
                hintDialog?.show()
            } else {
                hintDialog?.show()
            }

        }
    }

    // Null until the intent or getDeviceResult fills it; before that, the extras and the dialog
    // get null values.
    private var mData: ProductAddInfo? = null
    //根据sn获取设备的返回结果
    override fun getDeviceResult(data: ProductAddInfo?, serial_number: String) {
        // Runs after the serial-number lookup and takes the same display path as the intent case.
        mData = data
        //展示
        tv_tab_title.text = mData?.name
        setViewData(mData)
    }

    private fun setViewData(data: ProductAddInfo?) {
        // Each field falls back on its own; with an empty URL, the local image is shown, and it
        // also serves as the placeholder and error image.
        if (TextUtils.isEmpty(data?.bind_instruction?.bind_image_url)) {
            image_view.setImageResource(R.mipmap.martong_btn1)
        } else {
            image_view.loadImage(
                data?.bind_instruction?.bind_image_url,
                R.mipmap.martong_btn1,
                R.mipmap.martong_btn1,
                false,
                0
            )
        }

        if (TextUtils.isEmpty(data?.bind_instruction?.bind_text)) {
            // Default four-step instructions, used when the product supplies no bind text.
            bind_tv.text = "1、连接电源；\n" +
                    "2、等待设备开机（约 5 秒钟）；\n" +
                    "3、长按设置键约 2 秒钟；\n" +
                    "4、等待蓝色灯开始闪烁。"
        } else {
            bind_tv.text = data?.bind_instruction?.bind_text
        }
        if (TextUtils.isEmpty(data?.bind_instruction?.confirm_text)) {
            // With no confirmation text, the check is hidden and the button is enabled at once,
            // since there is nothing to confirm.
            rad_btn.visibility = View.GONE
            btn_add.isEnabled = true
            btn_add.background = ContextCompat.getDrawable(
                mContext,
                R.drawable.app_btn_bg
            )
        } else {
            rad_btn.text = data?.bind_instruction?.confirm_text
        }
        if (TextUtils.isEmpty(data?.bind_instruction?.problem_title)) {
            // With no problem title, the link is hidden; otherwise the same title also heads the
            // hint dialog.
            bule_no_light_tv.visibility = View.GONE
        } else {
            bule_no_light_tv.text = data?.bind_instruction?.problem_title
        }
    }

    //错误回调
    override fun errResult(errcode: String?, message: String?) {

    }
}
