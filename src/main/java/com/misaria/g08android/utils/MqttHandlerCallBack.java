package com.misaria.g08android.utils;

/** Receives each MQTT message (topic, payload text) on the client's thread, not the UI thread. */
public interface MqttHandlerCallBack {
    void messageSuccess(String topic, String message);
}
