/*
 * Runs the login, registration, password, first-profile, one-key and WeChat flows end to end under
 * Robolectric. Each test types into and clicks views of the top activity, waits for the next
 * started activity or dialog, and checks the stored session and the server's data through direct
 * API calls. Accounts are made per test by user() with random 139 numbers, so each test works on
 * its own phones. Helpers split into screen actions (type, click, code, pick, fillProfile) and
 * waits (next, started, commonDialog) that pass 10000 to AppRun.waitUntil. After each test the
 * one-key phone property is cleared and AppRun.closeAll runs.
 */
package com.misaria.g08android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonObject;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.login.FistInputDataActivity;
import com.misaria.g08android.ui.login.InputCodeActivity;
import com.misaria.g08android.ui.login.LoginActivity;
import com.misaria.g08android.ui.login.ReSetPassWordActivity;
import com.misaria.g08android.ui.login.SetPassWordActivity;
import com.misaria.g08android.ui.login.WeiXinBindPhone1Activity;
import com.misaria.g08android.ui.login.WeiXinBindPhone2Activity;
import com.misaria.g08android.utils.MD5Encryption;
import com.misaria.g08android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A2-A9: log in, register, reset password, first profile, one-key and WeChat login, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PWD = "abc12345";
    private static final Random RND = new Random();
    private final AppRun app = new AppRun();

    @After
    public void noOneKeyPhone() {
        // Set by the a7 tests; cleared here so it does not carry into the next test.
        System.clearProperty("stub.onekey.phone");
        AppRun.closeAll();
    }

    // ---- jobs

    @Test
    public void a2_logInWithPhoneAndSmsCode() {
        // u is {phone, token, userId} as built by user().
        String[] u = user();
        // With an archive holding a gender, the login is expected to end on MainActivity, while a3
        // without one ends on the first-profile form.
        api("PATCH", "jiankang/v1/archive/user/" + u[2], "{\"gender\":\"Male\"}", u[1]);
        loginScreen();
        type(R.id.et_username, u[0]);
        click(R.id.tv_vc_code);
        // The code arrives asynchronously, so the test waits until the server has one for this
        // phone before reading it.
        AppRun.waitUntil(() -> AppRun.server().lastCode(u[0]) != null, 10000);
        type(R.id.et_vc_code, AppRun.server().lastCode(u[0]));
        click(R.id.btn_login);
        // started() takes the next start intent without opening the activity, so only its class is
        // compared.
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(SpConstant.INSTANCE.isLogin());
        assertEquals(u[2], SpConstant.INSTANCE.getUserID());
    }

    @Test
    public void a3_logInWithPhoneAndPasswordWithoutArchiveOpensFirstProfile() {
        // user() creates no archive, so a password login must land on the first-profile form.
        assertTrue(passwordLogin(user()[0], PWD) instanceof FistInputDataActivity);
        assertTrue(SpConstant.INSTANCE.isLogin());
    }

    @Test
    public void a4_registerInCodeMode() {
        String phone = phone();
        loginScreen();
        type(R.id.et_username, phone);
        click(R.id.tv_vc_code);
        AppRun.waitUntil(() -> AppRun.server().lastCode(phone) != null, 10000);
        type(R.id.et_vc_code, AppRun.server().lastCode(phone));
        click(R.id.btn_login);
        // An unknown phone in code mode asks for confirmation first; confirm() presses the right
        // button and returns the dialog's title.
        assertEquals("注册确认", confirm());
        assertTrue(next() instanceof SetPassWordActivity);
        type(R.id.et_password, PWD);
        click(R.id.btn_next);
        assertTrue(next() instanceof FistInputDataActivity);
        // Logging in again with PWD checks that the password set on SetPassWordActivity was
        // stored.
        assertTrue(passwordLogin(phone, PWD) instanceof FistInputDataActivity);
    }

    @Test
    public void a3a4_unknownPhoneInPasswordModeIsOfferedRegistration() {
        String phone = phone();
        loginScreen();
        // ll_password switches the form to password mode before the fields are filled.
        click(R.id.ll_password);
        type(R.id.et_username, phone);
        type(R.id.et_password, PWD);
        click(R.id.btn_login);
        assertEquals("该手机号未注册", confirm());
        assertTrue(next() instanceof InputCodeActivity);
        AppRun.waitUntil(() -> AppRun.server().lastCode(phone) != null, 10000);
        // No button is clicked after code(); the test relies on the code screen starting the next
        // activity once it is filled.
        code(AppRun.server().lastCode(phone));
        assertTrue(next() instanceof FistInputDataActivity);
        assertTrue(passwordLogin(phone, PWD) instanceof FistInputDataActivity);
    }

    @Test
    public void a5_forgotPasswordResetsItAndTheNewOneLogsIn() {
        String phone = user()[0];
        loginScreen();
        click(R.id.tv_forget);
        assertTrue(next() instanceof ReSetPassWordActivity);
        type(R.id.et_phone, phone);
        click(R.id.btn_code);
        assertTrue(next() instanceof InputCodeActivity);
        // The code was requested from ReSetPassWordActivity, so it is read here without a wait.
        code(AppRun.server().lastCode(phone));
        assertTrue(next() instanceof SetPassWordActivity);
        type(R.id.et_password, "new54321");
        click(R.id.btn_next);
        assertTrue(next() instanceof LoginActivity);
        assertNull(AppRun.server().lastQuery("passport/v1/user/resetPassword"));
        // The new password works and, with no archive, lands on the first-profile form.
        assertTrue(passwordLogin(phone, "new54321") instanceof FistInputDataActivity);
    }

    @Test
    public void a6_firstProfileIsSavedOnTheServer() {
        String[] u = user();
        passwordLogin(u[0], PWD);
        // fillProfile accepts each picker's preset, so the saved archive holds those presets:
        // Male, 1990-01-01, 175 and 65.0, as asserted below.
        fillProfile();
        assertEquals(MainActivity.class.getName(), started());
        JsonObject a = api("GET", "jiankang/v1/archive/user/" + u[2], null, u[1]).getAsJsonObject("data");
        assertEquals("Male", a.get("gender").getAsString());
        assertEquals("1990-01-01", a.get("birth_date").getAsString());
        assertEquals("175", a.get("height").getAsString());
        assertEquals("65.0", a.get("weight").getAsString());
        // Saving the profile clears the first-input flag.
        assertFalse(SpConstant.INSTANCE.isFistInputData());
    }

    @Test
    public void a7_oneKeyLoginOfAKnownPhoneLogsIn() {
        String[] u = user();
        api("PATCH", "jiankang/v1/archive/user/" + u[2], "{\"gender\":\"Female\"}", u[1]);
        // With this property set, opening the login screen alone must complete the login, as the
        // next asserts expect.
        System.setProperty("stub.onekey.phone", u[0]);
        loginScreen();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(u[2], SpConstant.INSTANCE.getUserID());
    }

    @Test
    public void a7_oneKeyLoginOfANewPhoneRegistersIt() {
        String phone = phone();
        System.setProperty("stub.onekey.phone", phone);
        loginScreen();
        Activity a = next();
        // app.screen() supplies the failure message.
        assertTrue(app.screen(), a instanceof FistInputDataActivity);
        // known() asks the server's existence endpoint, so this proves the phone was registered.
        assertTrue(known(phone));
    }

    @Test
    public void a8_weChatBoundUserLogsIn() {
        String[] u = user();
        // A random code, so each run binds a fresh WeChat identity on the server.
        String code = "wx" + RND.nextInt(1_000_000_000);
        bindWeChat(code, u);
        // The activity followed after the delivery must be the callback activity; the
        // first-profile start checked next comes from it.
        assertTrue(weChatReply(code) instanceof WXEntryActivity);
        // The bound user has no archive, so the login ends on the first-profile form.
        assertTrue(next() instanceof FistInputDataActivity);
        assertEquals(u[2], SpConstant.INSTANCE.getUserID());
    }

    @Test
    public void a8_weChatUnboundUserBindsAPhoneBySmsCode() {
        String phone = phone();
        // A code the server has never seen must lead to the phone-binding screen.
        weChatReply("wx" + RND.nextInt(1_000_000_000));
        assertTrue(next() instanceof WeiXinBindPhone1Activity);
        type(R.id.et_phone, phone);
        click(R.id.btn_code);
        assertTrue(next() instanceof WeiXinBindPhone2Activity);
        code(AppRun.server().lastCode(phone));
        assertTrue(next() instanceof FistInputDataActivity);
        assertTrue(SpConstant.INSTANCE.isLogin());
        assertTrue(known(phone));
    }

    @Test
    public void a8_weChatBindingAPhoneBoundToAnotherWeChatShowsTheDialog() {
        String[] u = user();
        bindWeChat("wx" + RND.nextInt(1_000_000_000), u);
        // A second, different code is unbound, while u's phone already belongs to the first code's
        // account.
        weChatReply("wx" + RND.nextInt(1_000_000_000));
        // These next() calls only advance through the two binding screens, whose types
        // a8_weChatUnboundUserBindsAPhoneBySmsCode checks.
        next();
        type(R.id.et_phone, u[0]);
        click(R.id.btn_code);
        next();
        code(AppRun.server().lastCode(u[0]));
        // The refusal shows as a titled dialog, and its title is compared.
        assertEquals("此手机号已经绑定其他微信号", title(commonDialog()));
    }

    @Test
    public void a9_expiredTokenClearsTheSessionAndOpensLogin() {
        passwordLogin(user()[0], PWD);
        // Logging the token out on the server makes it stale, so the profile save that follows
        // meets an expired token.
        api("GET", "passport/v1/user/logout", null, SpConstant.INSTANCE.getToken());
        fillProfile();
        assertEquals(LoginActivity.class.getName(), started());
        assertFalse(SpConstant.INSTANCE.isLogin());
        // The stored token is cleared to the empty string.
        assertEquals("", SpConstant.INSTANCE.getToken());
    }

    // ---- error paths and branches

    @Test
    public void wrongPasswordAndEmptyPhoneShowTheCodesMessages() {
        String phone = user()[0];
        loginScreen();
        click(R.id.tv_vc_code);
        // idle lets posted work run before the latest toast is read.
        AppRun.idle();
        // With no phone typed, the code request stops at a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        click(R.id.ll_password);
        type(R.id.et_username, phone);
        type(R.id.et_password, "wrong999");
        click(R.id.btn_login);
        // A wrong password needs a server round trip, so the test waits for the toast.
        AppRun.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SpConstant.INSTANCE.isLogin());
    }

    @Test
    public void skippingTheFirstProfileLogsInWithoutAnArchive() {
        String[] u = user();
        passwordLogin(u[0], PWD);
        // tv_next skips the form on the first-profile screen.
        click(R.id.tv_next);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(SpConstant.INSTANCE.isLogin());
        // No archive was created, so the server's reply has no data member.
        assertFalse(api("GET", "jiankang/v1/archive/user/" + u[2], null, u[1]).has("data"));
    }

    // ---- helpers

    private static String phone() {
        // 139 plus eight zero-padded digits, eleven in all. For example, nextInt 42 gives
        // 13900000042.
        return String.format("139%08d", RND.nextInt(100_000_000));
    }

    /** A user registered through the server's API: {phone, token, userId}, password PWD, no archive. */
    private static String[] user() {
        String phone = phone();
        // A code is requested first so that lastCode has one for register; the password is sent as
        // its MD5 hash.
        api("POST", "passport/v1/verifyCode?phone=" + phone, "{}", null);
        JsonObject d = api("POST", "passport/v1/user/register", "{\"phone\":\"" + phone + "\",\"authcode\":\"" + AppRun.server().lastCode(phone)
                + "\",\"password\":\"" + MD5Encryption.INSTANCE.MD5(PWD) + "\"}", null).getAsJsonObject("data");
        return new String[]{phone, d.get("token").getAsString(), d.get("userId").getAsString()};
    }

    /** Binds the WeChat account that answers with code to user u's phone, as an earlier WeChat login did. */
    private static void bindWeChat(String code, String[] u) {
        // Goes through the server API directly: 3rd-party login with the code gives a token,
        // register turns it into a tpuid and token, and bind with a fresh SMS code ties that tpuid
        // to u's phone.
        String t = api("POST", "passport/v1/user/3rd-party/login", "{\"code\":\"" + code + "\",\"type\":\"weixin\"}", null).getAsJsonObject("data").get("token").getAsString();
        JsonObject r = api("POST", "passport/v1/user/3rd-party/register", "{\"token\":\"" + t + "\"}", null).getAsJsonObject("data");
        api("POST", "passport/v1/verifyCode?phone=" + u[0], "{}", null);
        api("POST", "passport/v1/user/3rd-party/bind", "{\"tpuid\":\"" + r.get("tpuid").getAsString() + "\",\"phone\":\"" + u[0]
                + "\",\"authcode\":\"" + AppRun.server().lastCode(u[0]) + "\"}", r.get("token").getAsString());
    }

    private static JsonObject api(String method, String path, String json, String token) {
        // Reorders the arguments into AppRun.api's (method, path, token, json) order.
        return AppRun.api(method, path, token, json);
    }

    private static boolean known(String phone) {
        // The existence endpoint's data member is read as a boolean.
        return api("GET", "passport/v1/user/existence?username=" + phone, null, null).get("data").getAsBoolean();
    }

    /** The WeChat app's auth reply with code, sent to the app's callback activity the way the WeChat SDK delivers it. */
    private Activity weChatReply(String code) {
        // The reply is flattened into a Bundle with the SDK's token key, and MMessageActV2 sends
        // it to this app's package.
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        r.state = "wechat_sdk_test";
        Bundle b = new Bundle();
        r.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args a = new MMessageActV2.Args();
        a.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        // Uses the same appid that WXEntryActivity passes to createWXAPI.
        a.content = "weixin://sendresp?appid=WECHAT_APP_ID_PLACEHOLDER";
        a.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), a);
        return app.follow();
    }

    private void loginScreen() {
        // With the first-login flag false, the launch must land on LoginActivity, as asserted
        // below.
        SpConstant.INSTANCE.setFistLogin(false);
        app.launch();
        // Every flow then starts with the policy checkbox ticked.
        assertTrue(app.follow() instanceof LoginActivity);
        ((CheckBox) app.top.findViewById(R.id.ck_policy)).setChecked(true);
    }

    private Activity passwordLogin(String phone, String pwd) {
        new AppRun();
        loginScreen();
        click(R.id.ll_password);
        type(R.id.et_username, phone);
        type(R.id.et_password, pwd);
        click(R.id.btn_login);
        // Returns the opened screen so callers can tell which one the login reached.
        return next();
    }

    /** Confirms each first-profile picker on its preset value, then the form. */
    private void fillProfile() {
        // Opens the four pickers in this order; pick() accepts each one unchanged.
        for (int id : new int[]{R.id.tv_sex, R.id.tv_age, R.id.tv_height, R.id.tv_weight}) {
            click(id);
            pick();
        }
        click(R.id.bnt_confirm);
    }

    private void type(int id, String text) {
        ((TextView) app.top.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Each click is followed by idle so work the click posts runs before the next step.
        app.top.findViewById(id).performClick();
        AppRun.idle();
    }

    /**
     * The code view's input is its second child, at index 1.
     */
    private void code(String code) {
        ((TextView) ((ViewGroup) app.top.findViewById(R.id.code_edit_view)).getChildAt(1)).setText(code);
    }

    /** Waits for a dialog with a title (not a loading dialog) and returns it. */
    private static Dialog commonDialog() {
        // A loading dialog has no tv_title, so the wait passes only once a titled dialog is up.
        AppRun.waitUntil(() -> AppRun.dialog() != null && AppRun.dialog().findViewById(R.id.tv_title) != null, 10000);
        return AppRun.dialog();
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Waits for the dialog, presses its right button and returns its title. */
    private String confirm() {
        Dialog d = commonDialog();
        // The title is read after the click, from the dialog object that still holds its views.
        d.findViewById(R.id.positive).performClick();
        return title(d);
    }

    /** Confirms the picker dialog showing on its preset value. */
    static void pick() {
        // The first child of the content's first child is the picker's button bar, and child 2 of
        // that bar is clicked to confirm.
        View bar = ((ViewGroup) ((ViewGroup) AppRun.dialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) bar).getChildAt(2).performClick();
        AppRun.idle();
    }

    private Intent waitStarted() {
        // A start can be recorded on the application or on the top activity, so both are polled,
        // and the application's intent is taken first.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(app.top).peekNextStartedActivity() != null, 10000);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null ? i : shadowOf(app.top).getNextStartedActivity();
    }

    /** The class name of the activity the app starts next (taken, not opened). */
    private String started() {
        Intent i = waitStarted();
        // Returns null if the wait ended with no start recorded.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Opens the activity the app starts next. */
    private Activity next() {
        // Same wait as waitStarted, but it only peeks, leaving the intent queued for app.follow()
        // to open.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(app.top).peekNextStartedActivity() != null, 10000);
        return app.follow();
    }
}
