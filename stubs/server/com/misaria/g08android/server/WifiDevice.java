package com.misaria.g08android.server;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi side of a seat (hardware, not here): once it has joined a network with the right password
 * it reports itself online to the backend stand-in (POST device/v1/report/) every second until closed.
 */
public class WifiDevice implements AutoCloseable {
    final String sn, mac, wifiPassword, server;
    volatile boolean closed;

    public WifiDevice(String sn, String mac, String wifiPassword, String server) {
        this.sn = sn; this.mac = mac; this.wifiPassword = wifiPassword; this.server = server;
    }

    /** Joins ssid/bssid when password is the network's; then reports in the background. */
    boolean join(String ssid, String bssid, String password) {
        if (!wifiPassword.equals(password)) return false;
        String body = ApiServer.G.toJson(ApiServer.o("serialNumber", sn, "ssid", ssid, "bssid", bssid, "ip", "127.0.0.1", "mac", mac,
                "status", "online", "signal", "-50", "firmware", "1.0.0", "hardware", "A1"));
        Thread t = new Thread(() -> {
            while (!closed) {
                try {
                    post("device/v1/report/", body);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    return;
                }
            }
        }, "device-" + sn);
        t.setDaemon(true);
        t.start();
        return true;
    }

    void post(String path, String json) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setRequestMethod("POST"); c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        c.getInputStream().close();
    }

    @Override
    public void close() { closed = true; }
}
