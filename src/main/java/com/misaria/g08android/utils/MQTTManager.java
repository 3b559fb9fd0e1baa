/*
 * Holds one Paho MqttClient for the whole app behind a lazily created singleton. connect replaces
 * any earlier client and installs a callback that decodes each payload as UTF-8 for the handler.
 * It then blocks until the broker answers. subscribeMsg and publish act only while isConnected is
 * true and otherwise return silently. MQTT errors are logged, not thrown, so callers learn of
 * failure only through isConnected.
 */
package com.misaria.g08android.utils;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/** One MQTT connection for the app (Eclipse Paho, blocking calls); incoming messages go to the handler. */
public class MQTTManager {
    private static MQTTManager instance;
    private MqttClient client;
    private MqttHandlerCallBack handler;

    private MQTTManager() {
    }

    /**
     * Synchronized so two threads asking at once still get one instance; the context is not kept.
     */
    public static synchronized MQTTManager getInstance(Context context) {
        if (instance == null) instance = new MQTTManager();
        return instance;
    }

    public void setMessageHandlerCallBack(MqttHandlerCallBack handler) {
        this.handler = handler;
    }

    /** Returns once connected (or failed: isConnected() then tells). */
    public synchronized void connect(String uri, String clientId, String user, String pwd) {
        // Releases the previous client before a new one is made, so a reconnect does not keep the
        // old client around.
        disconnect();
        try {
            client = new MqttClient(uri, clientId, new MemoryPersistence());
            // Set before connect, so a message arriving right after the first subscription already
            // finds the callback.
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    LogUtils.e("mqtt connection lost", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The handler is read when each message arrives, so it may be set before or
                    // after connect; while none is set, messages are dropped.
                    if (handler != null)
                        handler.messageSuccess(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session means the broker keeps no subscriptions across connections, so
            // topics must be subscribed again after every connect.
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            if (user != null) options.setUserName(user);
            if (pwd != null) options.setPassword(pwd.toCharArray());
            // Blocks for up to the 10-second timeout; on failure the new client stays assigned but
            // unconnected.
            client.connect(options);
        } catch (MqttException e) {
            LogUtils.e("mqtt connect failed", e);
        }
    }

    public void subscribeMsg(String topic, int qos) {
        if (!isConnected() || topic == null) return;
        try {
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            LogUtils.e("mqtt subscribe failed", e);
        }
    }

    public void publish(String topic, String msg, boolean retained, int qos) {
        if (!isConnected() || topic == null) return;
        try {
            client.publish(topic, msg.getBytes(StandardCharsets.UTF_8), qos, retained);
        } catch (MqttException e) {
            LogUtils.e("mqtt publish failed", e);
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public synchronized void disconnect() {
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnect();
            client.close();
        } catch (MqttException e) {
            LogUtils.e("mqtt disconnect failed", e);
        }
        // Cleared even when disconnect or close fails, so isConnected turns false.
        client = null;
    }
}
