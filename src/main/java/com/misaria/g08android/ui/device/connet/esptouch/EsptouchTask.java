/*
 * executeForResults runs a blocking send/receive loop on the calling thread. interrupt, called
 * from another thread, sets the volatile cancelled flag and closes the shared socket so that a
 * pending receive returns at once. Each newly answering device is reported to the listener as soon
 * as it is seen, and the collected Result list is returned when the loop ends.
 */
package com.misaria.g08android.ui.device.connet.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SmartConfig: sends "ssid\nbssid\npassword" (UTF-8) over UDP every 500 ms to the address of the system
 * property "esptouch.target" (default the broadcast address), port "esptouch.port" (default 7001), until
 * devices answer on the same socket (the answer's text is the device's bssid, its source the device's address),
 * the task is interrupted, or 60 s pass.
 */
public class EsptouchTask implements IEsptouchTask {
    private static final String BROADCAST = "255.255.255.255";
    private static final long TIMEOUT_MS = 60_000;
    /**
     * Built once in the constructor; every send in the loop reuses the same bytes.
     */
    private final byte[] payload;
    private boolean packageBroadcast;
    private IEsptouchListener listener;
    private volatile boolean cancelled;
    /**
     * Published here so that interrupt can close it from another thread; volatile makes the write
     * visible to that thread.
     */
    private volatile DatagramSocket socket;

    public EsptouchTask(String ssid, String bssid, String password, Context context) {
        payload = (ssid + "\n" + bssid + "\n" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        // executeForResults always returns at least one element, so get(0) yields either the first
        // device found or a failure result.
        return executeForResults(1).get(0);
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        String target = System.getProperty("esptouch.target", BROADCAST);
        // A non-numeric property value makes parseInt throw NumberFormatException before any
        // socket is opened.
        int port = Integer.parseInt(System.getProperty("esptouch.port", "7001"));
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            // Broadcast must be enabled to send to 255.255.255.255. setPackageBroadcast can also
            // force it for other targets.
            s.setBroadcast(packageBroadcast || BROADCAST.equals(target));
            // The 500 ms receive timeout paces the loop: one send, then a wait of up to 500 ms; a
            // reply shortens that wait and the next send follows at once.
            s.setSoTimeout(500);
            DatagramPacket out = new DatagramPacket(payload, payload.length, InetAddress.getByName(target), port);
            byte[] buf = new byte[256];
            // The deadline is checked only at the top of each iteration, so the loop can run past
            // 60 s by up to one receive timeout.
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // Example: with an expected count of 2, the loop keeps resending until two distinct
            // bssids have answered, the task is cancelled, or the deadline passes.
            while (!cancelled && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                s.send(out);
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    s.receive(in);
                    String bssid = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim();
                    // A repeated bssid is dropped, and continue goes straight back to the loop
                    // condition and the next send.
                    if (!seen.add(bssid)) continue;
                    Result r = new Result(true, false, bssid, in.getAddress());
                    results.add(r);
                    if (listener != null) listener.onEsptouchResultAdded(r);
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (IOException e) {
            // Closing the socket in interrupt makes a blocked receive throw; that exception is
            // swallowed when cancelled, and the results gathered so far are kept. Any other I/O
            // error is rethrown as a RuntimeException and nothing is returned.
            if (!cancelled) throw new RuntimeException(e);
        } finally {
            // Cleared so that a later interrupt does not touch a socket that try-with-resources
            // has already closed.
            socket = null;
        }
        // With no devices, the single result is a failure that is marked cancelled only if
        // interrupt was called; a plain timeout gives suc=false and cancelled=false.
        if (results.isEmpty()) results.add(new Result(false, cancelled, null, null));
        return results;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void interrupt() {
        // The flag is set before the socket is closed, so the exception that the close triggers is
        // already seen as a cancellation.
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    @Override
    public void setPackageBroadcast(boolean packageBroadcast) {
        this.packageBroadcast = packageBroadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    /**
     * Immutable snapshot of one device's answer, or of a failure.
     */
    private static class Result implements IEsptouchResult {
        private final boolean suc, cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isSuc() {
            return suc;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return address;
        }
    }
}
