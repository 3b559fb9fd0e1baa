package com.misaria.g08android.entity;

/** One pending GATT write: the characteristic's short UUID and the bytes to write. */
public class GattCharaValue {
    private final String uuid;
    private final byte[] value;

    public GattCharaValue(String uuid, byte[] value) {
        this.uuid = uuid;
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }
}
