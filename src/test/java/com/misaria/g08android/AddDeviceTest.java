package com.misaria.g08android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;

import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.misaria.g08android.server.BleDevice;
import com.misaria.g08android.server.SmartConfigDevice;
import com.misaria.g08android.ui.device.connet.DeviceConnectFailedActivity;
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothConectActivity;
import com.misaria.g08android.ui.device.connet.bluetooth.BluethoothDeviceConnectActivity;
import com.misaria.g08android.utils.ble.BLEManager;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.device.DeviceChooseListActivity;
import com.misaria.g08android.ui.device.EcgIngMainActivity;
import com.misaria.g08android.widget.ChooseUserDialog;
import com.misaria.g08android.ui.device.connet.AddDeviceMainActivity;
import com.misaria.g08android.ui.device.connet.ChooseFamilyActivity;
import com.misaria.g08android.ui.device.connet.DeviceConnectSucActivity;
import com.misaria.g08android.ui.device.connet.WiFiSetConnetActivity;
import com.misaria.g08android.ui.device.connet.smartconfig.DeviceAddInsActivity;
import com.misaria.g08android.ui.device.connet.smartconfig.EspTouchDeviceConnectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C2-C5, C7, C13: adding a device (BLE scan, QR code, BLE Wi-Fi setup, SmartConfig), re-pair, live ECG. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * Static so the count survives across tests, which each get a new instance; it is mixed into
     * the phone number so two logins in the same microsecond still register different users.
     */
    static int phones = 0;
    /**
     * Null at the start of every test because JUnit builds a new instance per test; main() fills
     * it on first use.
     */
    MainActivity main;
    /**
     * The Robolectric application, whose system services loggedIn() shadows for Wi-Fi, location
     * and connectivity.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void qrCodeRoutesByBindTypeAndRejectsUnknownSerial() throws Exception {
        AppRun app = loggedIn();
        // An unknown serial must raise the error dialog rather than start any screen.
        scan(app, "Q9");
        assertTrue(waitFor(() -> dialogWith("设备序列号不存在") != null));
        // Dismissed so it no longer shows; app.top is still the add screen, so the next scan
        // reuses the QR tab without reopening it.
        dialogWith("设备序列号不存在").dismiss();
        scan(app, "X1D1001");
        assertTrue(waitFor(() -> started() == ChooseFamilyActivity.class));
        // follow() opens the family picker, and the serial's bind type has to travel in its
        // intent.
        assertEquals("smartconfig_type", app.follow().getIntent().getStringExtra("bind_type"));
    }

    @Test
    public void smartConfigJoinsWifiBindsAndLists() throws Exception {
        AppRun app = loggedIn();
        try (SmartConfigDevice dev = new SmartConfigDevice("X1D1002", "a0:b1:c2:d3:e4:f5", "secret88", AppRun.server().url())) {
            System.setProperty("esptouch.target", "127.0.0.1");
            System.setProperty("esptouch.port", String.valueOf(dev.port()));
            scan(app, "X1D1002");
            pickFamilyAndWifi(app, "secret88");
            DeviceAddInsActivity ins = (DeviceAddInsActivity) app.follow();
            ins.findViewById(R.id.rad_btn).performClick();
            ins.findViewById(R.id.btn_add).performClick();
            assertTrue(app.follow() instanceof EspTouchDeviceConnectActivity);
            // 120 app-seconds are 480 quarter-second steps, each with 100 ms of real sleep, so
            // this waits up to about 48 s of wall time.
            assertTrue(runFor(() -> started() == DeviceConnectSucActivity.class, 120));
            // The user is new and owns one family, so the first listed device is the one just
            // bound.
            assertEquals("X1D1002", api("GET", "family/v1/device", null).getAsJsonArray("data").get(0).getAsJsonObject().get("serialNumber").getAsString());
        }
    }

    @Test
    public void bleScanListsDeviceAndConnectsToIt() throws Exception {
        AppRun app = loggedIn();
        try (BleDevice dev = new BleDevice("X1201", "C0:11:22:33:44:01", "secret88", AppRun.server().url())) {
            bleToFamily(app);
            // The serial read from the BLE advertisement must reach the family picker in its
            // intent.
            assertEquals("X1201", app.follow().getIntent().getStringExtra("serial_number"));
        }
    }

    @Test
    public void bleSendsWifiBindsAndWrongPasswordFails() throws Exception {
        AppRun app = loggedIn();
        try (BleDevice dev = new BleDevice("X1202", "C0:11:22:33:44:02", "secret88", AppRun.server().url())) {
            wrongThenRightPassword(app, "X1202", false);
        }
    }

    @Test
    public void obleByQrCodeSendsWifiBindsAndWrongPasswordFails() throws Exception {
        AppRun app = loggedIn();
        try (BleDevice dev = new BleDevice("X1R2001", "C0:11:22:33:44:06", "secret88", AppRun.server().url())) {
            // This serial is scanned by QR code rather than picked from the BLE list, yet must
            // still go through the Bluetooth connect screen.
            wrongThenRightPassword(app, "X1R2001", true);
        }
    }

    @Test
    public void rePairFromDetailsResetsWifi() throws Exception {
        AppRun app = loggedIn();
        try (BleDevice dev = new BleDevice("X1203", "C0:11:22:33:44:03", "secret88", AppRun.server().url())) {
            // Binds through the server directly, so the device list already holds the seat when
            // the main screen loads.
            bound("X1203");
            MainActivity main = main(app);
            // The row only appears once the main screen's device list has loaded from the server.
            assertTrue(waitFor(() -> DevicesTest.row(main, "X1203") != null));
            DevicesTest.row(main, "X1203").findViewById(R.id.tv_set).performClick();
            app.follow().findViewById(R.id.layou_reset).performClick();
            assertTrue(waitFor(() -> started() == BluetoothConectActivity.class));
            // The connect screen must know it was opened for a re-pair, not a first bind.
            assertEquals("rebind_source", app.follow().getIntent().getStringExtra("source_type"));
            assertTrue(runFor(() -> started() == WiFiSetConnetActivity.class, 30));
            WiFiSetConnetActivity wifi = (WiFiSetConnetActivity) app.follow();
            ((EditText) wifi.findViewById(R.id.edtApPassword)).setText("secret88");
            wifi.findViewById(R.id.btnConfirm).performClick();
            // Opens the Bluetooth connect screen so its flow runs; the returned activity is not
            // needed.
            app.follow();
            assertTrue(runFor(() -> started() == DeviceConnectSucActivity.class, 60));
            // The success screen's title must show the re-pair wording instead of the add wording.
            assertEquals("重置成功", ((TextView) app.follow().findViewById(R.id.tv_tab_title)).getText().toString());
        }
    }

    @Test
    public void liveEcgFollowsDeviceAndAssignsToMember() throws Exception {
        AppRun app = loggedIn();
        try (BleDevice dev = new BleDevice("X1204", "C0:11:22:33:44:04", "secret88", AppRun.server().url())) {
            bound("X1204");
            bound("X1205");
            MainActivity main = main(app);
            main.findViewById(R.id.tab_jiankang).performClick();
            // Lets the health tab's fragment attach and lay out before its ECG entry is clicked.
            AppRun.idle();
            main.findViewById(R.id.tv_index_ecg).performClick();
            assertTrue(waitFor(() -> started() == DeviceChooseListActivity.class));
            RecyclerView devices = app.follow().findViewById(R.id.rv_data);
            assertTrue(waitFor(() -> devices.getChildCount() == 2));
            devices.getChildAt(0).performClick();
            assertTrue(waitFor(() -> AppRun.dialog() instanceof ChooseUserDialog));
            RecyclerView members = AppRun.dialog().findViewById(R.id.rv_data);
            members.getChildAt(0).performClick();
            AppRun.dialog().findViewById(R.id.bnt_start).performClick();
            assertTrue(runFor(() -> started() == EcgIngMainActivity.class, 30));
            EcgIngMainActivity ecg = (EcgIngMainActivity) app.follow();
            dev.seat(8, 72);
            // the trace is cleared once when the first packet is shown, and fills again from the next
            assertTrue(runFor(() -> "72".equals(((TextView) ecg.findViewById(R.id.tv_ecg)).getText().toString())
                    && !ecg.getShowEcgValues().isEmpty(), 10));
            // After the seat report, the app has to show the left-seat dialog within 30
            // app-seconds.
            assertTrue(runFor(() -> dialogWith("已离座") != null, 30));
            // The server must hold exactly one sensor record under this path, assigned to the
            // member picked above.
            assertEquals(1, api("GET", "jiankang/v1/data/sensor/43", null).getAsJsonArray("data").size());
        }
    }

    // ---- helpers

    /** The user binds sn through the server as the bind flow does, and the device reports itself online. */
    static void bound(String sn) throws Exception {
        api("POST", "g08/v1/bind/app", "{\"serialNumber\":\"" + sn + "\",\"ssid\":\"Home\"}");
        // The online report comes after the bind, and the status query then has to answer success.
        api("POST", "device/v1/report", "{\"serialNumber\":\"" + sn + "\",\"ssid\":\"Home\",\"status\":\"online\"}");
        assertEquals("success", api("GET", "g08/v1/bind/status?serialNumber=" + sn, null).get("data").getAsString());
    }

    /** The main screen, launched once per test. */
    MainActivity main(AppRun app) {
        // The launcher screen starts the main one for a logged-in user, and follow() opens it;
        // later calls reuse the cached screen.
        if (main == null) main = (MainActivity) (app.launch() == null ? null : app.follow());
        // Resets top so the next follow() and the add-screen checks see the main screen, not an
        // older one.
        app.top = main;
        return main;
    }

    /** The add-device screen, opened by the device tab's add button. */
    void addScreen(AppRun app) {
        main(app).findViewById(R.id.bnt_add).performClick();
        assertTrue(waitFor(() -> started() == AddDeviceMainActivity.class));
        app.follow();
    }

    /** BLE tab of the add screen: the advertised device is listed once the server knows its product; tapping it connects, then the family is asked. */
    void bleToFamily(AppRun app) {
        // Otherwise the add screen is reopened from the main screen, which is also how the second
        // pass gets back after the failure screen.
        if (!(app.top instanceof AddDeviceMainActivity)) addScreen(app);
        RecyclerView rv = app.top.findViewById(R.id.rv_data);
        // The row is only tapped once it shows the product name, which the server supplies for the
        // advertised device.
        assertTrue(waitFor(() -> rv.getChildCount() > 0 && has(rv, "智能马桶盖")));
        rv.getChildAt(0).performClick();
        assertTrue(app.follow() instanceof BluetoothConectActivity);
        assertTrue(runFor(() -> started() == ChooseFamilyActivity.class, 30));
    }

    /** QR tab of the add screen: a Bluetooth product's serial is scanned, its device connects, then the family is asked. */
    void qrToFamily(AppRun app, String sn) throws Exception {
        scan(app, sn);
        // A Bluetooth product's serial has to route to the Bluetooth connect screen.
        assertTrue(waitFor(() -> started() == BluetoothConectActivity.class));
        app.follow();
        assertTrue(runFor(() -> started() == ChooseFamilyActivity.class, 30));
    }

    /** Through the BLE list (or the QR code) to the family: a wrong Wi-Fi password fails; back and through it again, the right one binds seat sn. */
    void wrongThenRightPassword(AppRun app, String sn, boolean byQr) throws Exception {
        if (byQr) qrToFamily(app, sn); else bleToFamily(app);
        pickFamilyAndWifi(app, "wrong-pw");
        assertTrue(app.follow() instanceof BluethoothDeviceConnectActivity);
        // The wrong password is only rejected after the device tries the Wi-Fi, hence the 60
        // app-second wait.
        assertTrue(runFor(() -> started() == DeviceConnectFailedActivity.class, 60));
        app.follow().findViewById(R.id.iv_back).performClick();
        if (byQr) qrToFamily(app, sn); else bleToFamily(app);
        pickFamilyAndWifi(app, "secret88");
        // Opens the Bluetooth connect screen so its Wi-Fi hand-off runs.
        app.follow();
        assertTrue(runFor(() -> started() == DeviceConnectSucActivity.class, 60));
        assertEquals(sn, api("GET", "family/v1/device", null).getAsJsonArray("data").get(0).getAsJsonObject().get("serialNumber").getAsString());
    }

    /** A registered user with one family, logged in, on Wi-Fi "Home" with location and the permissions granted. */
    AppRun loggedIn() throws Exception {
        AppRun app = new AppRun();
        // Clears the static bleManager by reflection, so that an instance built in an earlier test
        // is not reused.
        Field ble = BLEManager.class.getDeclaredField("bleManager");
        ble.setAccessible(true);
        ble.set(null, null);
        // 8 digits from microseconds plus the counter; for example 1234567890123 µs with phones
        // becoming 1 gives 1234567890124 % 100000000 = 67890124, so "13967890124"; %08d pads
        // smaller values, as with 42 giving "00000042".
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
        api("POST", "passport/v1/verifyCode?phone=" + phone, null);
        JsonObject t = api("POST", "passport/v1/user/register", "{\"phone\":\"" + phone + "\",\"authcode\":\""
                + AppRun.server().lastCode(phone) + "\",\"password\":\"pw123456\",\"name\":\"测试\"}").getAsJsonObject("data");
        // These SpConstant values make the app start as a logged-in user who is past the first
        // login.
        SpConstant.INSTANCE.setToken(t.get("token").getAsString());
        SpConstant.INSTANCE.setUserID(t.get("userId").getAsString());
        SpConstant.INSTANCE.setLogin(true);
        SpConstant.INSTANCE.setFistLogin(false);
        // The family picker needs at least one family, and its first row is the one picked later.
        api("POST", "family/v1/family?name=" + java.net.URLEncoder.encode("我的家", "UTF-8"), null);
        // The permissions that the BLE scan and the camera scan check before they run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        WifiManager wm = ctx.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Quoted as Android reports an SSID; "Home" matches the ssid used by bound().
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        // 2437 MHz lies in the 2.4 GHz band.
        shadowOf(info).setFrequency(2437);
        shadowOf(wm).setConnectionInfo(info);
        // The same connected Wi-Fi is given both as the active network and as the Wi-Fi network by
        // type.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        return app;
    }

    /** Opens the add-device screen's QR tab and hands the decoder's result to the callback the fragment registered. */
    void scan(AppRun app, String text) throws Exception {
        if (!(app.top instanceof AddDeviceMainActivity)) {
            addScreen(app);
            ((ViewGroup) app.top.findViewById(R.id.bbl)).getChildAt(1).performClick();
            AppRun.idle();
        }
        BarcodeView view = ((DecoratedBarcodeView) app.top.findViewById(R.id.bv_barcode)).getBarcodeView();
        // The private callback field is read by reflection to deliver a result without a camera
        // frame.
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_128), null));
    }

    /** ChooseFamily: the first family; Wi-Fi screen: the password, confirm. */
    void pickFamilyAndWifi(AppRun app, String password) {
        assertTrue(waitFor(() -> started() == ChooseFamilyActivity.class));
        Activity choose = app.follow();
        RecyclerView rv = choose.findViewById(R.id.rv_data);
        assertTrue(waitFor(() -> rv.getChildCount() > 0));
        rv.getChildAt(0).findViewById(R.id.layou_main).performClick();
        WiFiSetConnetActivity wifi = (WiFiSetConnetActivity) app.follow();
        ((EditText) wifi.findViewById(R.id.edtApPassword)).setText(password);
        wifi.findViewById(R.id.btnConfirm).performClick();
    }

    /** The class of the activity started last and not yet followed. */
    static Class<?> started() {
        // Peeks without consuming, so follow() can still open the same intent afterwards.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        try {
            // Gives null when nothing was started, when the intent names no component, or when its
            // class cannot be loaded.
            return i == null || i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The showing dialog with a text view showing text (the scanner's own camera-error dialog can sit above it). */
    static Dialog dialogWith(String text) {
        // Every shown dialog is searched, not only the latest one, because another dialog can sit
        // above the wanted one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && has(d.getWindow().getDecorView(), text)) return d;
        return null;
    }

    /**
     * Depth-first search for a TextView whose text contains text, matched as a substring.
     */
    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean waitFor(BooleanSupplier done) {
        // waitUntil allows three times the 10000 ms, so up to 30 s of real time.
        AppRun.waitUntil(done, 10000);
        // Checked again after the final idle, so a condition that turns true on that last pass
        // still counts.
        return done.getAsBoolean();
    }

    /**
     * Lets the app's clock run (its timers and delayed posts) in quarter-second steps, each with 100 ms of real time
     * for the device stand-ins and the BLE write timer, until done or the app's seconds pass.
     */
    static boolean runFor(BooleanSupplier done, int seconds) {
        // seconds * 4 quarter-second steps, so 30 app-seconds are at most 120 steps and at least
        // 12 s of real sleep.
        for (int i = 0; i < seconds * 4 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // On interrupt the wait ends early and the current state is returned.
                break;
            }
        }
        return done.getAsBoolean();
    }

    static JsonObject api(String method, String path, String json) throws Exception {
        String token = SpConstant.INSTANCE.getToken();
        // An empty stored token sends no Authorization header, and a POST with no body sends an
        // empty JSON object; a GET keeps a null body.
        return AppRun.api(method, path, token == null || token.isEmpty() ? null : token,
                json == null && method.equals("POST") ? "{}" : json);
    }
}
