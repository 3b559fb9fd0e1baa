package com.misaria.g08android.utils.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;

/**
 * Link between BLEManager's GATT callback and the device's characteristics, keyed by their short uuid
 * ("0201", ...): writes and reads go to the connected GATT, values read or notified come back in onUpdate.
 */
public abstract class GattConnector {
    private BluetoothGatt gatt;
    private HashMap<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public abstract void onUpdate(String uuid, byte[] value);

    public void drvConnect(BluetoothGatt gatt, HashMap<String, BluetoothGattCharacteristic> characteristics) {
        this.gatt = gatt;
        this.characteristics = characteristics;
    }

    public boolean appWrite(String uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(uuid);
        if (gatt == null || c == null) return false;
        c.setValue(value);
        return gatt.writeCharacteristic(c);
    }

    public boolean appRead(String uuid) {
        BluetoothGattCharacteristic c = characteristics.get(uuid);
        return gatt != null && c != null && gatt.readCharacteristic(c);
    }
}
