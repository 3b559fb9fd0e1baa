package com.misaria.g08android.utils.ble

import android.bluetooth.BluetoothDevice

/**
 * 连接蓝牙的时候的扫描
 */
interface BleScanListener {
    //开始扫描device
    fun onScanStarted(success: Boolean)

    //扫描到单个device
    fun onLeScan(device: BluetoothDevice)

    //扫描到多个device
    fun onScanFinished(scanResultList: List<BluetoothDevice>)
}
