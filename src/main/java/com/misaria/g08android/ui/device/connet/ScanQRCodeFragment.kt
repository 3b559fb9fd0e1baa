/*
 * Shows a full-screen barcode scanner for adding a device. Each decoded code pauses the scanner
 * and goes to the presenter's getDeviceData, which answers through getDeviceResult or errResult.
 * Those results open a Bluetooth or Wi-Fi binding screen, show a toast, or show a SaoDialog, and
 * every dialog button resumes scanning. The camera permission is requested when the view is set
 * up, and the CaptureManager exists only after that permission is granted. onResume and onPause
 * mirror the scanner's running state to the fragment's lifecycle.
 */
package com.misaria.g08android.ui.device.connet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.ScanQRCodePresenter
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothConectActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.widget.SaoDialog
import com.en.libcommon.dialog.PermissionDialog
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import com.xx.baseuilibrary.util.setWidthHeight
import java.io.Serializable

 class ScanQRCodeFragment : BaseMvpFragment<JianKangContracts.ScanQRCodeModel, JianKangContracts.ScanQRCodeView, JianKangContracts.ScanQRCodePresenter>(), JianKangContracts.ScanQRCodeView {
     override fun createPresenter(): JianKangContracts.ScanQRCodePresenter {
         return ScanQRCodePresenter()
     }
     /**
      * Stays null until the camera permission is granted, so onDestroy only releases it in that
      * case.
      */
     private var mCaptureManager: CaptureManager? = null
     /**
      * Holds the text of the most recent scan and is overwritten by each new result.
      */
     private var serial_number: String?=null
     private var mActivity:Activity?=null

     override fun getFragmentLayoutId(): Int  = R.layout.fragment_scan_qrcode

     override fun initView(view: View){
         // Later calls use mActivity with !!, so they rely on initView having already run.
         mActivity=activity
         this.view!!.findViewById<TextView>(R.id.tv_tab_title).text="扫码添加设备"
         BarUtils.setStatusBarColor(mActivity!!,Color.TRANSPARENT)
         this.view!!.findViewById<View>(R.id.view_status_bar).setBackgroundResource(R.color.transparentColor)
         this.view!!.findViewById<RelativeLayout>(R.id.rl_del_bar).setBackgroundResource(R.color.transparentColor)
         BarUtils.setStatusBarLightMode(mActivity!!,false)
         // Keeps the spacer's current width and sets its height to the system status bar height,
         // so the title row sits below the transparent status bar.
         this.view!!.findViewById<View>(R.id.view_status_bar).setWidthHeight(this.view!!.findViewById<View>(R.id.view_status_bar).width,BarUtils.getStatusBarHeight())
         val bvBarcode= this.view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode)
         // The callback pauses the view on each hit, so at most one decoded code is in flight
         // until something calls resume().
         bvBarcode.decodeContinuous(barcodeCallback)
         checkPermission()
     }

     private fun checkPermission() {
         PermissionDialog(mContext, "提示", "相机权限使用说明：\n 用于帮您设置头像、实现扫一扫功能等", "确定", arrayOf(Manifest.permission.CAMERA)) {
         }
         // Ask for the camera permission. A rationale prompt re-requests it at once, and a denial
         // only shows a toast.
         PermissionUtils.permission(Manifest.permission.CAMERA).callback(object : PermissionUtils.SimpleCallback {
             override fun onGranted() {
                 mCaptureManager = CaptureManager(mActivity, view!!.findViewById(R.id.bv_barcode))
                 // With the camera granted but Wi-Fi switched off, the user is sent straight to
                 // the status 3 dialog, which offers the Wi-Fi settings.
                 if (!NetworkUtils.getWifiEnabled()){
                     showCommonDialog(3)
                 }
             }
             override fun onDenied() {
                 showToast("相机权限被拒绝，相关功能将无法使用", 1)
             }
         }).
                 rationale { _, shouldRequest -> shouldRequest!!.again(true) }.	// 这里传入true 表示再次立即执行 request() 方法
                         request()
     }

     override fun initData() {
         MANServiceUtils.send("3_scanning_code_view", 0,"AddDevice", null)
     }

     override fun initEvent(view: View) {
         this.view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
             finishActivity()
         }
     }

     override fun errResult(errcode: String?, message: String?) {
         // Resume scanning before reporting the error. Code "21" gets the status 4 dialog, and any
         // other code shows the returned message as a toast.
         view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
         if (errcode=="21"){
             showCommonDialog(4)
         }else {
             showToast(message, 1)
         }
     }
     /**
      * A null result gets the status 4 dialog. bind_status 0 moves on to binding only when Wi-Fi
      * is both enabled and connected, otherwise it shows the status 3 dialog. Statuses 1 and 2 get
      * their matching dialogs, and any other status matches no branch.
      */
     override fun getDeviceResult(data: ProductAddInfo?,serial_number: String) {
         if (data!=null){
             when(data.getBind_status()){
                 0->{  //未绑定设备
                     if (NetworkUtils.getWifiEnabled()&&NetworkUtils.isWifiConnected()){
                         // "ble" and "oble" both open BluetoothConectActivity with the same extras
                         // and differ only in "type", 0 versus 1. The scanner stays paused here
                         // and resumes through onResume when this fragment returns.
                         if (data.getBind_instruction()?.getBind_type()=="ble"){ //蓝牙绑定设备
                             val intent= Intent(mContext, BluetoothConectActivity::class.java)
                             intent.putExtra("ProductAddInfo",data  as Serializable)
                             intent.putExtra("serial_number",serial_number)
                             intent.putExtra("type",0)
                             intent.putExtra("source_type","sqrc_bluetooth_source")
                             startActivity(intent)
                         }else if (data.getBind_instruction()?.getBind_type()=="oble"){
                             val intent= Intent(mContext, BluetoothConectActivity::class.java)  //蓝牙绑定设备
                             intent.putExtra("ProductAddInfo",data  as Serializable)
                             intent.putExtra("serial_number",serial_number)
                             intent.putExtra("type",1)
                             intent.putExtra("source_type","sqrc_bluetooth_source")
                             startActivity(intent)
                         }else if (data.getBind_instruction()?.getBind_type()=="smartconfig"){
                             // "smartconfig" binds over Wi-Fi, so it opens ChooseFamilyActivity
                             // with a bind_type extra instead of a type number.
                             val intent= Intent(mContext, ChooseFamilyActivity::class.java)  //wifi绑定设备
                             intent.putExtra("ProductAddInfo",data  as Serializable)
                             intent.putExtra("serial_number",serial_number)
                             intent.putExtra("bind_type","smartconfig_type")
                             startActivity(intent)
                         }else{
                           // An unrecognised or missing bind type ends the attempt with a toast
                           // and restarts scanning.
                           showToast("未获取到该设备配网方式，请联系客服", 1)
                           view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
                         }

                     }else{
                         showCommonDialog(3)
                     }

                 }
                 1->{    //已经绑定此设备
                     showCommonDialog(1)
                 }
                 2->{    //此设备已被其他用户绑定
                     showCommonDialog(2)
                 }
             }
         }else{
             showCommonDialog(4)
         }
     }
     /** 1 已绑定此设备，2 已被其他用户绑定，3 未连接Wi-Fi，其他 序列号不存在 */
     private fun showCommonDialog(status:Int) {
         // Status 3 is the only two-button dialog (isSingle false) and the only one whose positive
         // label is not the default. For example, showCommonDialog(3) labels the button "连接Wi-Fi",
         // and tapping it opens the system Wi-Fi settings, dismisses the dialog and resumes the
         // scanner.
         val dialog = SaoDialog(mContext)
         var title="确定"
         val messageTitle: String
         val messageThis: String
         when (status) {
            1->{
                dialog.isSingle = true
                messageTitle="您已绑定此设备"
                messageThis="如需更换设备绑定Wi-Fi，请前往设备\n详情页进行操作"
            }
             2->{
                dialog.isSingle = true
                messageTitle="此设备已被其他用户绑定"
                messageThis="如需绑定此设备，请联系此设备管理员\n进行解绑"
             }
             3->{
                 dialog.isSingle = false
                 messageTitle="手机未连接Wi-Fi，无法连接设备"
                 messageThis=""
                 title="连接Wi-Fi"
             }
            else->{
                dialog.isSingle = true
                messageTitle="设备序列号不存在"
                messageThis="请扫描心先随马桶盖盖板处的条形码"
            }
         }
         dialog.message=messageThis
         dialog.title=messageTitle
         dialog.setPositive(title)
                 .setOnClickBottomListener(object : SaoDialog.OnClickBottomListener {
                     override fun onPositiveClick() {
                         // Only the Wi-Fi dialog navigates away. Both buttons on every dialog then
                         // dismiss it and resume scanning.
                         if (status==3){
                             startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                         }
                         dialog.dismiss()
                         view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
                     }

                     override fun onNegtiveClick() {
                         dialog.dismiss()
                         view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
                     }
                 }).show()
     }

     /** 扫码结果回调 */
     private val barcodeCallback = object : BarcodeCallback {
         override fun barcodeResult(result: BarcodeResult?) {
            // Pause before handling the result so further frames are not decoded while the
            // presenter request is pending.
            view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).pause()
             if (result!=null){
                 serial_number=result.text
                 // A null text falls to the status 3 dialog, whose buttons also resume scanning.
                 if (serial_number!=null){
                     presenter.getDeviceData(true, serial_number!!)
                 }else{
                     showCommonDialog(3)
                 }
             }
         }
         override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {
         }
     }

     override fun onResume() {
         super.onResume()
         // Restart decoding whenever the fragment becomes visible again, including after a binding
         // screen opened from getDeviceResult closes.
         view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
     }

     override fun onPause() {
         super.onPause()
         // Stop the camera preview while the fragment is in the background.
         view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).pause()
     }

     /**
      * Lets a host start or stop the scanner without a lifecycle change. Starting it also switches
      * the status bar light mode off again, as initView does.
      */
     fun staBarcode(isStart:Boolean){
         if (isStart){
             view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).resume()
             BarUtils.setStatusBarLightMode(activity!!,false)
         }else{
             view!!.findViewById<DecoratedBarcodeView>(R.id.bv_barcode).pause()
         }

     }

     override fun onDestroy() {
         super.onDestroy()
         // Release the capture manager only if it was created after the camera permission was
         // granted.
         if (mCaptureManager!=null){
             mCaptureManager?.onDestroy()
         }
     }
 }
