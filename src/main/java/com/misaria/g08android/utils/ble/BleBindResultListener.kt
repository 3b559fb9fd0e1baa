package com.misaria.g08android.utils.ble

/**
 * 绑定后的结果回调
 */
interface BleBindResultListener {
    //绑定码验证是否开始
    fun onBindStarted(success:Boolean)
    //绑定成功
    fun bindSucceed()
    //绑定失败
    fun binError(result:String)
}
