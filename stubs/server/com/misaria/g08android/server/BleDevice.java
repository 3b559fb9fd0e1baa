/*
 * Plugs an emulated seat into Robolectric's Bluetooth shadows. The constructor registers the
 * device, its name and a scan result. The connection interceptor then hands each new BluetoothGatt
 * to connected(), which builds service ff00 and wraps the app's callback, so characteristic writes
 * feed written() and CCC descriptor writes fill notifying. Replies and seat() readings go out
 * through notify() from daemon threads started by later(), so they reach the app off the main
 * looper.
 */
package com.misaria.g08android.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a seat's Bluetooth side (hardware, not here), on Robolectric's Bluetooth shadows: advertises
 * "EPCU3.<serial>.1" and serves the characteristics 0103 (permission: MD5 of "permission.app."+serial), 0201 (Wi-Fi
 * state, notifies), 0202 (SSID), 0204 / 0203 (password, ble / oble) and 0802 / 0803 / 0812 (ECG, notify). A
 * characteristic notifies only after its 0x2902 descriptor was written with ENABLE_NOTIFICATION_VALUE. On "connect"
 * to 0201 it joins the Wi-Fi (WifiDevice) and notifies "connected", or "disconnected:410" for a wrong password.
 * seat() plays a seated ECG test (see there). An oble seat (its serial's product binds by "oble") advertises
 * "xinxiangsui-<serial>" instead.
 */
public class BleDevice extends WifiDevice {
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    final Map<String, BluetoothGattCharacteristic> chars = new HashMap<>();
    final Set<String> notifying = ConcurrentHashMap.newKeySet();
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    String ssid, password;
    boolean permitted, oble, full;

    public BleDevice(String sn, String mac, String wifiPassword, String server) {
        super(sn, mac, wifiPassword, server);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        a.enable();
        device = a.getRemoteDevice(mac);
        oble = "oble".equals(ApiServer.s(ApiServer.productFor(sn).getAsJsonObject("bind_instruction"), "bind_type"));
        shadowOf(device).setName(oble ? "xinxiangsui-" + sn : "EPCU3." + sn + ".1");
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(a.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
    }

    static UUID uuid(String k) { return UUID.fromString("0000" + k + "-0000-1000-8000-00805f9b34fb"); }
    static String key(BluetoothGattCharacteristic c) { return c.getUuid().toString().substring(4, 8); }

    void connected(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService s = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String k : new String[]{"0103", "0201", "0202", "0203", "0204", "0802", "0803", "0812"}) {
            boolean n = k.equals("0201") || k.startsWith("08");
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(k), BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | (n ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(new byte[0]);
            if (n) {
                c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadowOf(g).allowCharacteristicNotification(c);
            }
            s.addCharacteristic(c);
            chars.put(k, c);
        }
        shadowOf(g).addDiscoverableService(s);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int st, int ns) { app.onConnectionStateChange(g, st, ns); }
            public void onServicesDiscovered(BluetoothGatt g, int st) { app.onServicesDiscovered(g, st); }
            public void onMtuChanged(BluetoothGatt g, int mtu, int st) { app.onMtuChanged(g, mtu, st); }
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int st) { app.onCharacteristicRead(g, c, st); }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
                app.onCharacteristicWrite(g, c, st);
                written(key(c), c.getValue());
            }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) {
                if (CCC.equals(d.getUuid()) && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                    notifying.add(key(d.getCharacteristic()));
                app.onDescriptorWrite(g, d, st);
            }
        });
        new Handler(Looper.getMainLooper()).post(g::connect);
    }

    void written(String k, byte[] v) {
        String text = new String(v, StandardCharsets.UTF_8);
        switch (k) {
            case "0103": permitted = Arrays.equals(v, md5("permission.app." + sn)); break;
            case "0202": ssid = text; break;
            case "0203": oble = true; password = text; break;
            case "0204": password = text; break;
            case "0812": full = text.equals("All"); break;
            case "0201":
                if (!text.equals("connect")) break;
                later(300, () -> {
                    String state = (oble || permitted) && join(ssid, "", password) ? "connected" : "disconnected:410";
                    notify("0201", state.getBytes(StandardCharsets.UTF_8));
                });
                break;
        }
    }

    /**
     * A user sits for the given seconds: the device uploads its result (device/v1/ecg/{sn}), then each second notifies
     * a packet of 2-byte seconds and samples (0812: 30 ECG + 30 PPG samples in 182 bytes once the app asked for "All",
     * else 0802: 30 ECG samples) and the heart rate JSON on 0803; leaving notifies seconds -1.
     */
    public void seat(int seconds, int heartRate) {
        String k = full ? "0812" : "0802";
        later(0, () -> {
            short[] wave = new short[30];
            for (int i = 0; i < 30; i++) wave[i] = (short) (2048 + 600 * Math.sin(i * Math.PI / 15) + (i == 7 ? 900 : 0));
            try {
                post("device/v1/ecg/" + sn, ApiServer.G.toJson(ApiServer.o("heartRate", heartRate, "seconds", seconds, "samples", wave)));
            } catch (java.io.IOException e) {
                return;
            }
            for (int s = 1; s <= seconds + 1 && !closed; s++) {
                java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(full ? 182 : 62).putShort((short) (s > seconds ? -1 : s));
                for (int i = 0; s <= seconds && i < (full ? 60 : 30); i++) b.putShort(i < 30 ? wave[i] : (short) (1000 + wave[i - 30] / 4));
                notify(k, b.array());
                if (s <= seconds) notify("0803", ("{\"_n\":\"HeartRate\",\"_v\":" + heartRate + "}").getBytes(StandardCharsets.UTF_8));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    void notify(String k, byte[] v) {
        BluetoothGattCharacteristic c = chars.get(k);
        c.setValue(v);
        if (notifying.contains(k)) app.onCharacteristicChanged(gatt, c);
    }

    static void later(long ms, Runnable r) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        });
        t.setDaemon(true);
        t.start();
    }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
