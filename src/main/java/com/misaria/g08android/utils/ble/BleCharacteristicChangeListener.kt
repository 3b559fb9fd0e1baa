/*
 * Callback receiving a characteristic's UUID string and its possibly null value.
 */
package com.misaria.g08android.utils.ble

/**
 * onCharcteristic的内容的美化
 */
interface BleCharacteristicChangeListener {
    fun onCharacteristicChanged(uuid: String, value: ByteArray?)
}
