package com.misaria.g08android.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a SmartConfig (EspTouch) seat (hardware, not here): listens on 127.0.0.1 for the UDP datagram
 * "ssid\nbssid\npassword" the app sends; with its network's password it joins (see WifiDevice) and answers with its
 * own bssid (MAC), otherwise it stays silent as a device that cannot join does.
 */
public class SmartConfigDevice extends WifiDevice {
    final DatagramSocket socket;

    public SmartConfigDevice(String sn, String mac, String wifiPassword, String server) throws IOException {
        super(sn, mac, wifiPassword, server);
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::listen, "smartconfig-" + sn);
        t.setDaemon(true);
        t.start();
    }

    public int port() { return socket.getLocalPort(); }

    void listen() {
        byte[] buf = new byte[512];
        boolean joined = false;
        while (!closed) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                if (f.length < 3 || !(joined || (joined = join(f[0], f[1], f[2])))) continue;
                byte[] a = mac.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() { super.close(); socket.close(); }
}
