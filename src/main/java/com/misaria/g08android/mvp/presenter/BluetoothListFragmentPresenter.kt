/*
 * Looks up product information for a scanned Bluetooth device by serial number. It reports the
 * result to the view together with the original BluetoothDevice. The model never sees the device;
 * the observer captures it instead.
 */
package com.misaria.g08android.mvp.presenter

import android.bluetooth.BluetoothDevice

import com.misaria.g08android.entity.ProductAddInfo
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.model.BluetoothListFragmentModel
import com.en.httputil.helper.RxHttpObserver

class BluetoothListFragmentPresenter:JianKangContracts.BluetoothListFragmentPresenter(){

    override fun getDeviceData(device: BluetoothDevice, serial_number: String) {
        model!!.getDeviceData(serial_number).subscribe(object :RxHttpObserver<ProductAddInfo>(){

            override fun onCompleted(msg: String?, entity: ProductAddInfo?) {
                view?.getDeviceResult(entity,serial_number,device)
            }

            override fun onError(error: String?, code: String?) {
                // Only this exact error message leads to errResult. Every other error ends with no
                // view call and no toast.
                if (error=="设备不存在"){
                    view?.errResult(device)
                }

            }

            override fun onLoadingStart() {
                attachObserver(this)
            }

            override fun onLoadingFinish() {
                view?.dismissLoadingDialog()
            }

        })
    }

    override fun createModel(): JianKangContracts.BluetoothListFragmentModel?
            = BluetoothListFragmentModel()
}
