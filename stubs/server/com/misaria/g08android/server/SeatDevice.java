package com.misaria.g08android.server;

import com.google.gson.*;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

/**
 * Stand-in for an X1D seat on Wi-Fi (the device can't be had here): reports itself to the backend stand-in, listens on
 * closestool/{sn}/downward, takes the heat config it receives as its own, publishes its state on closestool/{sn}/upward
 * (also when asked by a packet without config) and reports its config (POST device/v1/config/{sn}).
 */
public class SeatDevice {
    final String api, sn;
    final MqttClient mqtt;
    final ExecutorService out = Executors.newSingleThreadExecutor();
    JsonObject heat = JsonParser.parseString("{timer:{isOn:true,h:2950,isR:false,open:[{h:2950,s:0,e:0,isA:false},"
            + "{h:2950,s:0,e:0,isA:false},{h:2950,s:0,e:0,isA:false}]},auto:{h:2600,isOn:false,keep:2600}}").getAsJsonObject();
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    /** brokerUri null: the seat has no broker to reach and only reports over HTTP. */
    public SeatDevice(String apiUrl, String brokerUri, String sn) throws IOException, MqttException {
        api = apiUrl; this.sn = sn;
        post("device/v1/report", ApiServer.o("serialNumber", sn, "status", "online", "signal", "-50", "ssid", "home",
                "ip", "127.0.0.1", "mac", "00:00:00:00:00:01", "firmware", "1.0", "hardware", "X1D"));
        post("device/v1/config/" + sn, heat);
        if (brokerUri == null) { mqtt = null; return; }
        mqtt = new MqttClient(brokerUri, "seat-" + sn, new MemoryPersistence());
        mqtt.connect();
        mqtt.subscribe("closestool/" + sn + "/downward", 1, (t, m) -> out.execute(() -> down(new String(m.getPayload(), StandardCharsets.UTF_8))));
    }

    public synchronized JsonObject heat() { return heat.deepCopy(); }

    synchronized void down(String payload) {
        JsonObject p = JsonParser.parseString(payload).getAsJsonObject();
        received.add(p);
        JsonElement c = p.get("config");
        try {
            if (c != null && c.isJsonObject() && c.getAsJsonObject().get("heat") instanceof JsonObject) {
                heat = c.getAsJsonObject().getAsJsonObject("heat").deepCopy();
                heat.getAsJsonObject("timer").addProperty("isR", false);
                post("device/v1/config/" + sn, heat);
            }
            JsonObject state = ApiServer.o("packet", ApiServer.o("src", "device", "ver", "1.0", "time", System.currentTimeMillis() / 1000),
                    "config", ApiServer.o("heat", heat));
            mqtt.publish("closestool/" + sn + "/upward", state.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (IOException | MqttException e) {
            e.printStackTrace();
        }
    }

    void post(String path, JsonObject body) throws IOException {
        HttpURLConnection h = (HttpURLConnection) new URL(api + path).openConnection();
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/json");
        h.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        h.getInputStream().readAllBytes();
    }

    public void stop() throws MqttException {
        out.shutdown();
        if (mqtt != null) { mqtt.disconnect(); mqtt.close(); }
    }
}
