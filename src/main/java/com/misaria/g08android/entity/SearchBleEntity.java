/*
 * Pairs a display name with a BluetoothDevice; it holds no logic.
 */
package com.misaria.g08android.entity;

import android.bluetooth.BluetoothDevice;

public class SearchBleEntity {
    public String name;
    public BluetoothDevice device;
}
