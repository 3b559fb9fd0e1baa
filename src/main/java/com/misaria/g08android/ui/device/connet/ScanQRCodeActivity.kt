/*
 * Scans a QR code with a continuously decoding barcode view, sends the decoded text to the
 * presenter as a device serial number, and routes the user by the product the presenter returns.
 * Each decode pauses the view so only one lookup runs at a time. Scanning restarts when an error
 * arrives, when either dialog button is pressed, or in onResume. A bind status of 0 with Wi-Fi
 * both enabled and connected opens ChooseFamilyActivity and closes this screen, while other
 * outcomes go through showCommonDialog with a status code. The CaptureManager is built in initView
 * from the intent and saved state and released in onDestroy.
 */
package com.misaria.g08android.ui.device.connet

import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.ScanQRCodePresenter
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.widget.SaoDialog
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import java.io.Serializable

/**
 * 扫描二维码设备
 */
class ScanQRCodeActivity : BaseMvpActivity<JianKangContracts.ScanQRCodeModel, JianKangContracts.ScanQRCodeView, JianKangContracts.ScanQRCodePresenter>(), JianKangContracts.ScanQRCodeView {


    /**
     * Built in initView and released in onDestroy, and null before initView runs.
     */
    private var mCaptureManager: CaptureManager? = null
    /**
     * Holds the last decoded text, which is passed to the presenter as the serial number.
     */
    private var serial_number : String? = null

    override fun createPresenter(): JianKangContracts.ScanQRCodePresenter {
        return ScanQRCodePresenter()
    }

    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.tv_tab_title).text = "扫码添加设备"

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        findViewById<View>(R.id.view_status_bar).setBackgroundResource(R.color.transparentColor)
        findViewById<RelativeLayout>(R.id.rl_del_bar).setBackgroundResource(R.color.transparentColor)

        // Light mode off gives light status bar icons over the dark camera preview.
        BarUtils.setStatusBarLightMode(this, false)

        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width,BarUtils.getStatusBarHeight())


        //初始化二维码扫描
        findViewById<DecoratedBarcodeView>(R.id.bv_barcode).decodeContinuous(barcodeCallback);
        // The CaptureManager wraps the same barcode view that decodeContinuous was set on, and
        // reads its settings from the launching intent and saved state.
        mCaptureManager = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.bv_barcode))
        if (mCaptureManager != null) {
            mCaptureManager?.initializeFromIntent(intent, mSavedInstanceState)
        }

        //判断wifi是否开启
        if (!NetworkUtils.getWifiEnabled()) {

            // Status 3 is the Wi-Fi prompt, and its confirm button opens the system Wi-Fi
            // settings.
            showCommonDialog(3)
        }

    }

    override fun initData() {

        // Reports the "3_scanning_code_view" event through MANServiceUtils when the screen loads.
        MANServiceUtils.send("3_scanning_code_view", 0, "ScanQRCode", null)

    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    /**
     * 二维码回调
     */
    private val barcodeCallback: BarcodeCallback =
        object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // Pausing stops further decodes while the lookup is pending, and errResult, the
                // dialog buttons or onResume later resume it.
                findViewById<DecoratedBarcodeView>(R.id.bv_barcode).pause()

                if (result != null) {
                    serial_number = result.text

                    if (serial_number != null){
                        presenter.getDeviceData(true,serial_number!!)
                    }else{
                        // A result whose text is null shows the status 3 dialog instead of calling
                        // the presenter.
                        showCommonDialog(3)
                    }
                }

            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {}
        }

    override fun errResult(errcode: String?, message: String?) {
        // Shows the message and resumes decoding so another code can be scanned.
        showToast(message, 1)
        findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()

    }

    /**
     * This parameter shadows the field and holds the serial number the presenter reports back with
     * the result.
     */
    override fun getDeviceResult(data: ProductAddInfo?, serial_number: String) {

        if (data == null){
            // A null product is treated as an unknown serial. Status 4 falls to the else branch of
            // showCommonDialog, which shows the serial-not-found notice.
            showCommonDialog(4)
        }else{

            // Bind statuses other than 0, 1 and 2 match no branch, so nothing is shown.
            when(data?.bind_status){
                0->{
                    // Both checks must pass, so Wi-Fi that is switched on but not joined to a
                    // network still gets the status 3 prompt.
                    if (NetworkUtils.getWifiEnabled() && NetworkUtils.isWifiConnected()) {

                        val intent = Intent(mContext, ChooseFamilyActivity::class.java)
                        // The cast to Serializable throws unless ProductAddInfo implements it.
                        intent.putExtra("ProductAddInfo",data as Serializable)
                        intent.putExtra("serial_number",serial_number)
                        intent.putExtra("bind_type","smartconfig_type")
                        startActivity(intent)

                        // Finishing here means going back from the next screen does not return to
                        // the scanner.
                        finish()
                    }else{

                        showCommonDialog(3)
                    }
                }
                1->{
                    // Status 1 means the device is already bound to this user, and status 2 means
                    // another user has bound it.
                    showCommonDialog(1)
                }
                2->{

                    showCommonDialog(2)
                }

            }

        }

    }

    /**
     * Maps a status code to a title, message and button label. Statuses 1 and 2 are single-button
     * notices, 3 is a two-button Wi-Fi prompt, and any other value gives the serial-not-found
     * notice. Both buttons dismiss the dialog and resume scanning.
     */
    private fun showCommonDialog(status: Int) {

        val dialog = SaoDialog(mContext)

        var title = ""
        var content = ""
        var single = false//是否只显示确定
        var okBTN = "确定"

        when(status){
            1->{
                title = "您已绑定此设备"
                content = "如需更换设备绑定Wi-Fi，请前往设备\n详情面进行操作"
                single = true
            }
            2->{
                title = "此设备已被其他用户绑定"
                content = "如需绑定此设备，请联系此设备管理员\n进行解绑"
                single = true

            }
            3->{
                title = "手机未连接Wi-Fi，无法连接设备"
                content = ""
                single = false
                okBTN = "连接Wi-Fi"
            }
            else->{

                title = "设备序列号不存在"
                content = "请扫描心先随马桶盖盖板处的条形码"
                single = true
            }
        }


        dialog.setSingle(single)
        dialog.setMessage(content)
        dialog.setTitle(title)
        // setPositive returns the dialog itself, so the listener and show are chained onto it.
        dialog.setPositive(okBTN).setOnClickBottomListener(object : SaoDialog.OnClickBottomListener{
            override fun onPositiveClick() {
                when(status){
                    3->{
                        // Only status 3 does extra work on confirm: it opens the system Wi-Fi
                        // settings before dismissing.
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
                dialog.dismiss()

                findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()

            }

            override fun onNegtiveClick() {
                dialog.dismiss()

                findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()

            }

        }).show()


    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_scan_qrcode
    }


    override fun onResume() {
        super.onResume()

        // Resumes decoding whenever the screen returns to the foreground, including after coming
        // back from Wi-Fi settings.
        findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
    }

    override fun onPause() {
        super.onPause()

        // Pauses decoding while the screen is in the background.
        findViewById<DecoratedBarcodeView>(R.id.bv_barcode).pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (mCaptureManager != null) {

            // Lets the CaptureManager release its own resources along with the activity.
            mCaptureManager?.onDestroy()
        }
    }

}
