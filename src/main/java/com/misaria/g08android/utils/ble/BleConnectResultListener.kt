package com.misaria.g08android.utils.ble

//监听蓝牙设备连接切换状态的变化
interface BleConnectResultListener  {
    //扫描开始
    fun onScanStarted(success: Boolean)
    //开始连接
    fun onConnectStarted(success: Boolean)
    //连接成功
    fun onConnectSucceed()
    //断开连接
    fun onDisConnect()
    //重新连接
    fun onReConneting()
    //连接失败
    fun onConnectError(result: String)

}
