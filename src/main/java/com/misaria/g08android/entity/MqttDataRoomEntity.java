package com.misaria.g08android.entity;

import java.util.List;

/** The seat's stored config (g20/v1/device/{sn}/config): items[0].value is its heat config. */
public class MqttDataRoomEntity {
    public List<Item> items;

    public static class Item {
        public MqttControl.Heat value;
    }
}
