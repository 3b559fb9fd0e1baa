package com.misaria.g08android.ui.device.connet.esptouch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The phone's current Wi-Fi link as read from WifiManager: SSID, BSSID, band and signal. */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context.getApplicationContext();
    }

    private WifiManager wifi() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo connectedInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected() ? wifi().getConnectionInfo() : null;
    }

    /** SSID of the connected network without the quotes WifiInfo adds, or null when not on Wi-Fi. */
    public String getWifiConnectedSsid() {
        WifiInfo info = connectedInfo();
        if (info == null || info.getSSID() == null) return null;
        String ssid = info.getSSID();
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The SSID as sent to the device: WifiInfo gives a hex string for SSIDs that are not UTF-8; decode it. */
    public String getWifiConnectedSsidAscii(String ssid) {
        WifiInfo info = connectedInfo();
        String raw = info == null ? null : info.getSSID();
        if (raw == null || raw.startsWith("\"") || !raw.matches("([0-9a-fA-F]{2})+")) return ssid;
        byte[] bytes = new byte[raw.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(raw.substring(2 * i, 2 * i + 2), 16);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = connectedInfo();
        return info == null ? null : info.getBSSID();
    }

    /** True when the current link is on the 5 GHz band. */
    public boolean is5GHz() {
        WifiInfo info = connectedInfo();
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }

    /** True when the network with this SSID is also seen on the 2.4 GHz band (a dual-band network). */
    public boolean is5Gor4G(String ssid) {
        List<ScanResult> results = wifi().getScanResults();
        if (results == null || ssid == null) return false;
        for (ScanResult r : results)
            if (ssid.equals(r.SSID) && r.frequency > 2400 && r.frequency < 2500) return true;
        return false;
    }

    /** Signal strength of the current link in dBm. */
    public Integer getWifiStatus() {
        return wifi().getConnectionInfo().getRssi();
    }
}
