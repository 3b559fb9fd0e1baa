/*
 * Robolectric tests drive the Mine tab against the API server reached through AppRun, checking
 * each change both on screen and in the server's answers. start registers and logs in a fresh user
 * over HTTP, and writes the session into SpConstant. It then launches the app, follows started
 * screens to MainActivity and returns the Mine fragment's view. Each test then walks on with
 * app.follow(), which moves to the screen started last, and uses click and yes, which idle the
 * main looper after acting. The @After hook closes every screen so polls from one test do not
 * reach the next.
 */
package com.misaria.g08android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonObject;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.login.LoginActivity;
import com.misaria.g08android.ui.mine.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** E1, E2, E12-E15: the Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * Password registered by start(true) and checked by logsIn; it is sent only as its MD5 string.
     */
    static final String PWD = "abc123";
    final AppRun app = new AppRun();
    final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start for the current user; logsIn, me and the SMS lookups read them afterwards.
     */
    String phone, token;

    static JsonObject call(String method, String path, String token, String json) throws IOException {
        return AppRun.api(method, path, token, json);
    }

    static String md5(String s) { return EncryptUtils.encryptMD5ToString(s); }

    JsonObject me() throws IOException { return call("GET", "passport/v1/user/info", token, null); }

    /**
     * Posts the stored phone with the MD5 of pwd to the login endpoint and returns its success
     * flag; IO errors become an unchecked exception so it can run inside waitUntil lambdas.
     */
    boolean logsIn(String pwd) {
        try {
            return call("POST", "passport/v1/user/login", null, "{\"account\":\"" + phone + "\",\"password\":\"" + md5(pwd) + "\"}").get("success").getAsBoolean();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the server to send a code to the number, then reads that code back from the test server
     * instead of an SMS.
     */
    String sms(String to) throws IOException {
        call("POST", "passport/v1/verifyCode", null, "{\"phone\":\"" + to + "\"}");
        return AppRun.server().lastCode(to);
    }

    /**
     * nextInt(900000000) gives 0..899999999, so the added number always has nine digits; with the
     * prefix every phone is eleven digits, e.g. 0 gives 13100000000.
     */
    static String newPhone() { return "13" + (100000000 + new Random().nextInt(900000000)); }

    /** A user registered (with or without a password) and logged in on the server; the app opened on the Mine tab. */
    View start(boolean withPwd) throws IOException {
        phone = newPhone();
        // The password field is appended only when withPwd is set, and the closing brace is
        // written on both branches so the JSON stays whole.
        call("POST", "passport/v1/user/register", null, "{\"phone\":\"" + phone + "\",\"name\":\"Mine\",\"authcode\":\"" + sms(phone) + "\""
                + (withPwd ? ",\"password\":\"" + md5(PWD) + "\"}" : "}"));
        // Fast login asks for a new code rather than reusing the one spent on registration.
        JsonObject t = call("POST", "passport/v1/user/fastlogin", null, "{\"phone\":\"" + phone + "\",\"authcode\":\"" + sms(phone) + "\"}").getAsJsonObject("data");
        token = t.get("token").getAsString();
        // The token, user id and flags are stored before launch so the app starts as a logged-in,
        // returning user.
        SpConstant.INSTANCE.setToken(token);
        SpConstant.INSTANCE.setUserID(t.get("userId").getAsString());
        SpConstant.INSTANCE.setLogin(true);
        SpConstant.INSTANCE.setPhone(phone);
        SpConstant.INSTANCE.setFistLogin(false);
        // Granting these up front keeps runtime permission prompts from interrupting the screens
        // the tests open.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        app.launch();
        while (!(app.top instanceof MainActivity)) assertNotNull(app.follow());
        click(app.top, R.id.tab_mine);
        // The Mine tab is found by its fragment tag "mine" once the tab click has been idled.
        View mine = ((FragmentActivity) app.top).getSupportFragmentManager().findFragmentByTag("mine").getView();
        // The name comes from the server asynchronously, so the page is polled for up to 5000 ms
        // before the check.
        AppRun.waitUntil(() -> "Mine".equals(text(mine, R.id.tv_name)), 5000);
        assertEquals("Mine", text(mine, R.id.tv_name));
        return mine;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /**
     * Idling after the click runs the posted work, so the next line sees its effects.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); AppRun.idle(); }

    /**
     * Presses the positive button of the open dialog that has one, then idles.
     */
    static void yes() {
        AppRun.dialogWith(R.id.positive).findViewById(R.id.positive).performClick();
        AppRun.idle();
    }

    /** The next screen the app starts (network answers start most of them). */
    Activity next() {
        // Screens opened after a network answer start later than the click, so this waits up to
        // 5000 ms for one to be queued before following it.
        AppRun.waitUntil(() -> shadowOf(ctx).peekNextStartedActivity() != null, 5000);
        return app.follow();
    }

    static void code(Activity a, String code) {
        ((TextView) ((ViewGroup) a.findViewById(R.id.code_edit_view)).getChildAt(1)).setText(code);
        AppRun.idle();
    }

    /**
     * Idles first so a toast posted by pending work is already shown when its text is read.
     */
    static String toast() { AppRun.idle(); return ShadowToast.getTextOfLatestToast(); }

    /**
     * Settings row, then its account row; returns the screen that opens from there.
     */
    Activity safety(View mine) {
        mine.findViewById(R.id.tv_seting).performClick();
        click(app.follow(), R.id.tv_account);
        return app.follow();
    }

    @Test
    public void e1MinePageShowsServerUserAndOpensRows() throws IOException {
        View mine = start(true);
        // The user was registered with a password, so the app must have recorded that it has one.
        assertTrue(SpConstant.INSTANCE.hasPwd());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_image_weekly_red).getVisibility());
        mine.findViewById(R.id.tv_wifi).performClick();
        assertTrue(app.follow() instanceof WiFiTestActivity);
    }

    @Test
    public void e2NicknameAndAvatarAreKept() throws IOException {
        View mine = start(true);
        mine.findViewById(R.id.tv_name).performClick();
        UserInfoActivity u = (UserInfoActivity) app.follow();
        click(u, R.id.layou_name);
        ((TextView) AppRun.dialog().findViewById(R.id.edt_content)).setText("新名字");
        AppRun.dialog().findViewById(R.id.tv_confirm).performClick();
        AppRun.waitUntil(() -> "新名字".equals(text(u, R.id.tv_name)), 5000);
        assertEquals("新名字", me().getAsJsonObject("data").get("name").getAsString());

        // Cleared so the later wait sees only the toast from the avatar upload.
        ShadowToast.reset();
        click(u, R.id.image_head);
        AppRun.dialog().findViewById(R.id.tv_xc).performClick();
        Intent pick = shadowOf(u).getNextStartedActivity();
        // A blank 600 by 600 PNG in the cache dir is returned from the picker as the chosen image.
        File src = new File(ctx.getCacheDir(), "pic.png");
        try (FileOutputStream o = new FileOutputStream(src)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // The app answers the pick by starting a crop whose result must be written to the Uri in
        // EXTRA_OUTPUT.
        Intent crop = shadowOf(u).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The source image is copied to that file's name under the app's pictures dir before the
        // crop result comes back.
        java.nio.file.Files.copy(src.toPath(), new File(u.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath());
        shadowOf(u).receiveResult(crop, Activity.RESULT_OK, null);
        // Both the success toast and the app's image file are needed before the server's avatar
        // can be compared.
        AppRun.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && u.getIamgeFile() != null, 5000);
        String avatar = me().getAsJsonObject("data").get("avatarUrl").getAsString();
        // The avatar URL the server now reports must serve exactly the bytes of the file the app
        // uploaded.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(u.getIamgeFile().toPath()), in.readAllBytes());
        }
    }

    @Test
    public void e12FontSwitchOffersARestartWhenTextIsScaledAndLogoutEndsTheSession() throws IOException {
        View mine = start(true);
        mine.findViewById(R.id.tv_seting).performClick();
        Activity s = app.follow();
        // At normal text scale a toggle switches the setting without any dialog.
        click(s, R.id.switch_get);
        assertTrue(SpConstant.INSTANCE.isFont());
        assertNull(AppRun.dialog());
        // with the system's text scaled, a change offers a restart; "later" keeps the app running
        RuntimeEnvironment.setFontScale(1.3f);
        // The setting flips at once even though a restart dialog is offered.
        click(s, R.id.switch_get);
        assertFalse(SpConstant.INSTANCE.isFont());
        assertEquals("重启", ((TextView) AppRun.dialog().findViewById(R.id.positive)).getText().toString());
        // Toggling again offers the dialog again; its negative button closes it without a restart.
        click(s, R.id.switch_get);
        assertTrue(SpConstant.INSTANCE.isFont());
        AppRun.dialog().findViewById(R.id.negtive).performClick();
        assertNull(AppRun.dialog());
        // Reset so later tests run at normal scale.
        RuntimeEnvironment.setFontScale(1f);
        click(s, R.id.btn_exit);
        yes();
        assertTrue(next() instanceof LoginActivity);
        // After logout the old token no longer gets user info; the server answers errcode -4.
        assertEquals("-4", me().get("errcode").getAsString());
        assertFalse(SpConstant.INSTANCE.isLogin());
        // Logging out clears the login flag but keeps the font choice made above.
        assertTrue(SpConstant.INSTANCE.isFont());
    }

    @Test
    public void e12AboutOffersAndDownloadsNewerVersion() throws IOException {
        View mine = start(true);
        // 300 KiB of random bytes, so a wrong or partial download cannot match by chance.
        byte[] apk = new byte[300 * 1024];
        new Random().nextBytes(apk);
        // Version 2 with these notes is published, so the About check finds a newer version.
        AppRun.server().publishApp(2, "修复问题", apk);
        try {
            // Marked mounted so the app can write the download to external files.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppRun.downloadService();
            mine.findViewById(R.id.tv_seting).performClick();
            click(app.follow(), R.id.tv_about);
            click(app.follow(), R.id.bnt_updata);
            AppRun.dialogWith(R.id.tv_content);
            assertEquals("修复问题", text(AppRun.dialog().getWindow().getDecorView(), R.id.tv_content));
            yes();
            // Expected download location for version 2 under the app's external files dir.
            File f = new File(ctx.getExternalFilesDir(null), "Downloader/app-2.apk");
            // The download runs off the main thread; this waits until the file reaches the full
            // length.
            AppRun.waitUntil(() -> f.length() == apk.length, 10000);
            assertArrayEquals(apk, java.nio.file.Files.readAllBytes(f.toPath()));
            // the download ends in the system's installer for the file, and its dialog closes (callbacks come in 10 ms batches)
            AppRun.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                return shadowOf(ctx).peekNextStartedActivity() != null;
            }, 5000);
            Intent install = shadowOf(ctx).getNextStartedActivity();
            // The installer intent must carry the APK MIME type and point at the downloaded file.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/Downloader/app-2.apk"));
            assertNull(AppRun.dialog());
        } finally {
            // Restores version 1 in every case, so other tests, such as the one expecting the
            // latest-version toast, see no update.
            AppRun.server().publishApp(1, "", new byte[256 * 1024]);
        }
    }

    @Test
    public void e13ChangePasswordBySmsCode() throws IOException {
        Activity a = safety(start(true));
        assertEquals("修改密码", text(a, R.id.tv_pwd));
        click(a, R.id.tv_pwd);
        click(app.follow(), R.id.btn_send);
        // The code screen opens after the send request answers; the server's last code for this
        // phone is entered there.
        code(next(), AppRun.server().lastCode(phone));
        Activity set = app.follow();
        ((TextView) set.findViewById(R.id.et_password)).setText("new456");
        click(set, R.id.btn_next);
        // The new password is saved over the network, so login with it is retried for up to 5000
        // ms.
        AppRun.waitUntil(() -> logsIn("new456"), 5000);
        assertTrue(logsIn("new456"));
        // The registered password must stop working once it is changed.
        assertFalse(logsIn(PWD));
    }

    @Test
    public void e13SetPasswordWhenNoneThenDeleteAccount() throws IOException {
        // Registered without a password, so the row must offer to set one rather than change it.
        Activity a = safety(start(false));
        assertEquals("设置密码", text(a, R.id.tv_pwd));
        click(a, R.id.tv_pwd);
        Activity set = app.follow();
        ((TextView) set.findViewById(R.id.et_password)).setText("first789");
        click(set, R.id.btn_next);
        // Waits until both the app's flag and the server accept the first password.
        AppRun.waitUntil(() -> SpConstant.INSTANCE.hasPwd() && logsIn("first789"), 5000);
        assertTrue(SpConstant.INSTANCE.hasPwd());
        // The server's lastQuery for the update endpoint must be null after setting a first
        // password.
        assertNull(AppRun.server().lastQuery("passport/v1/user/updatePassword"));

        click(a, R.id.tv_account);
        // Deleting the account takes two confirmations before the app returns to login.
        yes();
        yes();
        assertTrue(next() instanceof LoginActivity);
        // Login with the deleted account's password must now fail with errcode 16.
        assertEquals("16", call("POST", "passport/v1/user/login", null,
                "{\"account\":\"" + phone + "\",\"password\":\"" + md5("first789") + "\"}").get("errcode").getAsString());
    }

    @Test
    public void e14ChangePhoneBySmsCode() throws IOException {
        click(safety(start(true)), R.id.layou_phone);
        click(app.follow(), R.id.btn_next);
        click(app.follow(), R.id.layou_phone);
        click(app.follow(), R.id.btn_send);
        // Verifies the old phone with the code the server sent to it.
        code(next(), AppRun.server().lastCode(phone));
        Activity p3 = next();
        String to = newPhone();
        ((TextView) p3.findViewById(R.id.et_phone)).setText(to);
        click(p3, R.id.btn_code);
        code(next(), AppRun.server().lastCode(to));
        // The final screen shows the new number, and the server's user info must agree.
        assertEquals(to, text(next(), R.id.tv_phone));
        assertEquals(to, me().getAsJsonObject("data").get("phone").getAsString());
    }

    @Test
    public void e14CheckPasswordRefusesAWrongOneThenPassesTheRightOne() throws IOException {
        click(safety(start(true)), R.id.layou_phone);
        click(app.follow(), R.id.btn_next);
        click(app.follow(), R.id.layou_pwd);
        Activity c = app.follow();
        ((TextView) c.findViewById(R.id.et_pwd)).setText("wrong99");
        // A wrong password must give the error toast and start no screen.
        click(c, R.id.btn_com);
        AppRun.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("密码错误", toast());
        assertNull(shadowOf(ctx).peekNextStartedActivity());
        // The server's lastQuery for the password check must be null after the wrong password.
        assertNull(AppRun.server().lastQuery("passport/v1/check/password"));
        ((TextView) c.findViewById(R.id.et_pwd)).setText(PWD);
        click(c, R.id.btn_com);
        // The right password leads on to SetPhoneActivity3 once the check answers.
        AppRun.waitUntil(() -> shadowOf(ctx).peekNextStartedActivity() != null, 5000);
        assertTrue(app.follow() instanceof SetPhoneActivity3);
    }

    @Test
    public void e12AboutWithoutNewerVersionSaysLatest() throws IOException {
        start(true).findViewById(R.id.tv_seting).performClick();
        click(app.follow(), R.id.tv_about);
        click(app.follow(), R.id.bnt_updata);
        // Version 1 is published by default, so the check ends in the latest-version toast.
        AppRun.waitUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("当前为最新版本", toast());
    }

    @Test
    public void e15WifiTestReportsSsidPingAndSpeed() throws IOException {
        View mine = start(true);
        // The connected Wi-Fi, its network state and GPS are faked so the Wi-Fi test screen can
        // read an SSID and run.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-45);
        // 2437 MHz is a 2.4 GHz band channel, which the screen must show as 2.4GHz.
        shadowOf(info).setFrequency(2437);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pings go to the loopback address, so the screen gets a latency without leaving the
        // machine.
        System.setProperty("ping.host", "127.0.0.1");
        AppRun.downloadService();
        mine.findViewById(R.id.tv_wifi).performClick();
        Activity w = app.follow();
        assertEquals("HomeNet", text(w, R.id.tv_wifi_name_complete));
        click(w, R.id.bnt_test);
        // the main looper's clock follows real time here: FileDownloader hands its callbacks over in 10 ms batches
        AppRun.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            return w.findViewById(R.id.layou_loding).getVisibility() == View.GONE;
        }, 20000);
        assertEquals(View.VISIBLE, w.findViewById(R.id.layou_test_complete).getVisibility());
        // Latency, signal strength, band and speed are checked in their display formats; speed
        // needs two decimals, e.g. 12.34 MB/s.
        assertTrue(text(w, R.id.tv_3).endsWith(" ms"));
        assertEquals("-55dBm", text(w, R.id.tv_1));
        assertEquals("2.4GHz", text(w, R.id.tv_4));
        assertTrue(text(w, R.id.tv_2).matches("\\d+\\.\\d\\d MB/s"));
    }
}
