/*
 * Checks the main screen, the push receiver, the in-app web page, the ECG web tab, invitation
 * links and the update offer under Robolectric, against a test server reached through AppRun.
 * Accounts come from register() and become current through logIn(), which writes the login into
 * SpConstant; logInAndLaunch() then starts the app and returns its MainActivity. Web pages are
 * driven through the shadow of the system WebView that web() finds. Their JavaScript bridges are
 * called by reflection, and later() advances the main looper. Tests that check unread flags wait
 * for the app's own checks at start before pushing, and the @After hook closes every screen.
 */
package com.misaria.g08android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.util.LinkProperties;
import com.misaria.g08android.commonkey.WebKey;
import com.misaria.g08android.receiver.MyJPushMessageReceiver;
import com.misaria.g08android.ui.EcgWebViewFragment;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.device.DeviceListFragment;
import com.misaria.g08android.ui.jiankang.JianKangMainFragment;
import com.misaria.g08android.ui.login.SplashActivity;
import com.misaria.g08android.ui.mine.MineFragment;
import com.misaria.g08android.ui.mine.family.MiddleActivity;
import com.misaria.g08android.ui.mine.family.UriSchemeProcessActivity;
import com.misaria.g08android.ui.mine.msg.MessageTypeListActivity;
import com.misaria.g08android.ui.wc.WashroomMainFragment;
import com.misaria.g08android.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** B1 main screen, B2 push messages, B3 in-app web page, D10 ECG web tab, E7 invitation link. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The counter is seeded from the clock and shared by all tests. With the 139 prefix, these
     * phones differ from the 138 ones in HealthTest; a counter of 4567 gives 13900004567.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));
    /**
     * TABS and FRAGMENTS are parallel: the tab at index i must show the fragment at index i.
     */
    private static final int[] TABS = {R.id.tab_device, R.id.tab_wc, R.id.tab_jiankang, R.id.tab_ecg, R.id.tab_mine};
    private static final Class<?>[] FRAGMENTS = {DeviceListFragment.class, WashroomMainFragment.class,
            JianKangMainFragment.class, EcgWebViewFragment.class, MineFragment.class};

    @Test
    public void mainScreenTabsAndRedDotsFollowServer() throws Exception {
        JsonObject a = register(), b = register();
        AppRun app = new AppRun();
        String fid = family(a);
        // a owns the family and invites b, which leaves b with a pending invitation.
        call("POST", "family/v1/family/" + fid + "/member/" + b.get("userId").getAsString() + "/invitation", a, "{}");
        SpConstant.INSTANCE.setUnRedWeekly(true);   // cleared by the start's own check
        MainActivity main = logInAndLaunch(app, b);
        // The wait passes only once the app's own checks at start have raised the message flag for
        // b's invitation and cleared the weekly flag.
        AppRun.waitUntil(() -> SpConstant.INSTANCE.isUnRedMessage() && !SpConstant.INSTANCE.isUnRedWeekly(), 5000);
        assertTrue(dot(main, R.id.tab_mine));
        assertFalse(SpConstant.INSTANCE.isUnRedWeekly());
        assertFalse(dot(main, R.id.tab_wc));
        // Tabs are clicked from last to first, and after each click the one fragment that is not
        // hidden must match that tab.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            AppRun.idle();
            assertTrue(shown(main).getClass().getName(), FRAGMENTS[i].isInstance(shown(main)));
        }
    }

    @Test
    public void pushedMessageSetsDotAndOpenedNotificationOpensItsScreen() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        MainActivity main = launchAfterUnreadChecks(app, user);
        // After the start's checks have cleared both flags, the mine tab has no dot.
        assertFalse(dot(main, R.id.tab_mine));
        CustomMessage custom = new CustomMessage();
        // A custom message with code 803001 raises only the weekly flag, and the mine tab gets its
        // dot.
        custom.extra = "{\"code\":803001}";
        push(custom);
        assertTrue(SpConstant.INSTANCE.isUnRedWeekly());
        assertFalse(SpConstant.INSTANCE.isUnRedMessage());
        assertTrue(dot(main, R.id.tab_mine));
        NotificationMessage opened = new NotificationMessage();
        opened.notificationTitle = "心电报告";
        // Opening a notification whose url has batchid B7 opens WebViewActivity on the
        // heart/report/B7 page, titled with the notification title.
        opened.notificationExtras = "{\"code\":1,\"url\":\"eaphonejiankang://jiankang/report?batchid=B7\"}";
        push(opened);
        Activity web = app.follow();
        assertTrue(web instanceof WebViewActivity);
        assertEquals(WebKey.getWebUrl("heart/report/B7"), web.getIntent().getStringExtra("content"));
        assertEquals("心电报告", ((TextView) web.findViewById(R.id.tv_tab_title)).getText().toString());
    }

    @Test
    public void pushedOtherMessagesRaiseMessageDotAndOpenMessageList() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        launchAfterUnreadChecks(app, user);
        CustomMessage custom = new CustomMessage();
        // Code 701002 raises only the message flag.
        custom.extra = "{\"code\":701002}";
        push(custom);
        assertTrue(SpConstant.INSTANCE.isUnRedMessage());
        assertFalse(SpConstant.INSTANCE.isUnRedWeekly());
        NotificationMessage opened = new NotificationMessage();
        // Opening a notification with code 701002 leads to MessageTypeListActivity rather than to
        // a page for its url.
        opened.notificationExtras = "{\"code\":701002,\"url\":\"eaphonejiankang://family/invitation?id=1\"}";
        push(opened);
        assertTrue(app.follow() instanceof MessageTypeListActivity);
    }

    @Test
    public void webPageLoadsUrlAnswersTokenAndOpensTappedImage() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        MainActivity main = logInAndLaunch(app, user);
        // An image served by the test server, loaded as a page.
        String url = AppRun.server().url() + "img/PAGE.png";
        WebViewActivity.Companion.start(main, "帮助", url);
        WebViewActivity page = (WebViewActivity) app.follow();
        ShadowWebView web = web(page.getWindow().getDecorView());
        // The page load is posted to the looper, and 300 ms of looper time lets it run.
        later(300);
        assertEquals(url, web.getLastLoadedUrl());
        // A link to another host is not loaded in the page; the last loaded url stays the same,
        // and a VIEW intent hands the link to the system.
        web.getWebViewClient().shouldOverrideUrlLoading(null, "https://elsewhere.example/page");
        assertEquals(url, web.getLastLoadedUrl());
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());
        // A token request with eventId e9 is answered by loading a javascript:postMessage( url
        // that holds the user's token and e9.
        invoke(web.getJavascriptInterface("nativeApp"), "postMessage", "{\"type\":\"token\",\"eventId\":\"e9\"}");
        later(50);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:postMessage(")
                && web.getLastLoadedUrl().contains(user.get("token").getAsString()) && web.getLastLoadedUrl().contains("e9"));
        // openImage on the APP bridge opens a new WebViewActivity whose content is the image url.
        Object bridge = web.getJavascriptInterface("APP");
        bridge.getClass().getMethod("openImage", String.class, String[].class).invoke(bridge, url, new String[]{url});
        Activity image = app.follow();
        assertTrue(image instanceof WebViewActivity);
        assertEquals(url, image.getIntent().getStringExtra("content"));
    }

    @Test
    public void sharedReportSavesToGalleryAndUnsharablePageSaysSo() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        MainActivity main = logInAndLaunch(app, user);
        // Storage permissions are granted so that saving can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        WebViewActivity.Companion.start(main, "报告", "https://h5.example/report");
        WebViewActivity page = (WebViewActivity) app.follow();
        ShadowWebView web = web(page.getWindow().getDecorView());
        // Before any share message arrives, saving only shows the toast 当前页面不可分享.
        page.findViewById(R.id.tv_right).performClick();
        AppRun.dialog().findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertEquals("当前页面不可分享", ShadowToast.getTextOfLatestToast());
        // A share message with batchId B8 and page report makes tv_right visible and lets saving
        // go ahead.
        invoke(web.getJavascriptInterface("nativeApp"), "postMessage",
                "{\"type\":\"share\",\"payload\":{\"batchId\":\"B8\",\"page\":\"report\"}}");
        AppRun.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_right).getVisibility());
        page.findViewById(R.id.tv_right).performClick();
        AppRun.dialog().findViewById(R.id.tv_save).performClick();
        // The image is written into shareData under the app's external files directory; the wait
        // allows up to 8 seconds for the first file.
        java.io.File dir = new java.io.File(page.getExternalFilesDir(null), "shareData");
        AppRun.waitUntil(() -> dir.list() != null && dir.list().length > 0, 8000);
        assertTrue(dir.list()[0].endsWith(".png"));
        // A second share, B9 with page heart, saves a second file alongside the first.
        invoke(web.getJavascriptInterface("nativeApp"), "postMessage", "{\"type\":\"share\",\"payload\":{\"batchId\":\"B9\",\"page\":\"heart\"}}");
        AppRun.idle();
        page.findViewById(R.id.tv_right).performClick();
        AppRun.dialog().findViewById(R.id.tv_save).performClick();
        AppRun.waitUntil(() -> dir.list().length == 2, 8000);
        assertEquals(2, dir.list().length);
    }

    @Test
    public void ecgTabLoadsHistoryPageAndHandsOverToken() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        MainActivity main = logInAndLaunch(app, user);
        main.findViewById(R.id.tab_ecg).performClick();
        AppRun.idle();
        // The fragment shown after the tab click is the ECG tab's fragment.
        EcgWebViewFragment ecg = (EcgWebViewFragment) shown(main);
        ShadowWebView web = web(ecg.getView());
        later(300);
        // The tab loads arrhythmia/history, and an outside link is handed to the system just as on
        // the web page.
        assertEquals(WebKey.getWebUrl("arrhythmia/history"), web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(null, "https://elsewhere.example/page");
        assertEquals(WebKey.getWebUrl("arrhythmia/history"), web.getLastLoadedUrl());
        assertEquals("https://elsewhere.example/page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A token request with eventId e3 is answered with the user's token.
        invoke(web.getJavascriptInterface("nativeApp"), "postMessage", "{\"type\":\"token\",\"eventId\":\"e3\"}");
        later(50);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains(user.get("token").getAsString()));
        // a report shared to WeChat goes to the WeChat SDK, which finds no WeChat installed here
        invoke(web.getJavascriptInterface("nativeApp"), "postMessage", "{\"type\":\"share\",\"payload\":{\"batchId\":\"B9\",\"page\":\"report\"}}");
        AppRun.idle();
        ecg.getView().findViewById(R.id.tv_right).performClick();
        // The share dialog's tv_weixin option sends the report to WeChat.
        AppRun.dialog().findViewById(R.id.tv_weixin).performClick();
        AppRun.waitUntil(() -> "微信未安装，请安装后使用".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals("微信未安装，请安装后使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationLinkJoinsTheFamily() throws Exception {
        JsonObject a = register(), b = register();
        AppRun app = new AppRun();
        String fid = family(a);
        // The server answers with a share id for the family, which the link carries.
        String share = call("POST", "family/v1/share/family/" + fid, a, "{}").getAsString();
        logIn(b);
        Activity link = app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("xxs://open?id=" + share))
                .setClassName(RuntimeEnvironment.getApplication(), UriSchemeProcessActivity.class.getName()));
        // UriSchemeProcessActivity finishes at once, sets LinkedME to immediate, and hands over to
        // SplashActivity.
        assertTrue(link.isFinishing());
        assertTrue(LinkedME.getInstance().immediate);
        assertTrue(app.follow() instanceof SplashActivity);
        // MiddleActivity receives the id through LinkProperties, in the form LinkedME delivers,
        // and goes on to MainActivity.
        app.open(new Intent(RuntimeEnvironment.getApplication(), MiddleActivity.class)
                .putExtra("lmLinkProperties", new LinkProperties().addControlParameter("id", share)));
        assertTrue(app.follow() instanceof MainActivity);
        // The pending invite id is cleared from SPUtils once it has been used, and b's families
        // then include fid.
        AppRun.waitUntil(() -> SPUtils.getInstance().getString(SpConstant.FAMILY_INVITE_ID).isEmpty(), 5000);
        assertTrue(call("GET", "family/v1/family", b, null).toString().contains("\"id\":\"" + fid + "\""));
    }

    @Test
    public void staleInvitationIsReportedAndKept() throws Exception {
        JsonObject b = register();
        AppRun app = new AppRun();
        logIn(b);
        // An unknown share id is stored as the pending invitation before the main screen opens.
        SPUtils.getInstance().put(SpConstant.FAMILY_INVITE_ID, "nosuchshare");
        app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The main screen reports 邀请已失效 and leaves the pending id in place.
        AppRun.waitUntil(() -> "邀请已失效".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("邀请已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("nosuchshare", SPUtils.getInstance().getString(SpConstant.FAMILY_INVITE_ID));
    }

    @Test
    public void newerReleaseIsOfferedUntilRefused() throws Exception {
        JsonObject user = register();
        AppRun app = new AppRun();
        // Publishing version 2 with the note 修复问题 makes the start offer an update.
        AppRun.server().publishApp(2, "修复问题", new byte[16]);
        try {
            logInAndLaunch(app, user);
            assertNotNull(AppRun.dialogWith(R.id.negtive));
            // Refusing stores version 2 as the update version and switches the dialog off.
            AppRun.dialog().findViewById(R.id.negtive).performClick();
            assertEquals(2, SpConstant.INSTANCE.getUpdateVersionCode());
            assertFalse(SpConstant.INSTANCE.isShowUpdateDialog());
        } finally {
            // Version 1 is published again whatever happens, so later tests get no offer.
            AppRun.server().publishApp(1, "", new byte[16]);
        }
    }

    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    // ---- helpers

    private static JsonElement call(String method, String path, JsonObject as, String json) throws Exception {
        // Sends the given account's token, or none when as is null, and returns the data of a
        // successful response.
        JsonObject r = AppRun.api(method, path, as == null ? null : as.get("token").getAsString(), json);
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        return r.get("data");
    }

    /** A new account on the server stand-in: {token, userId}. */
    private static JsonObject register() throws Exception {
        // 139 plus eight digits from the counter.
        String phone = "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
        // The server issues a code, and lastCode reads it back for registration.
        call("POST", "passport/v1/verifyCode", null, "{\"phone\":\"" + phone + "\"}");
        return call("POST", "passport/v1/user/register", null, "{\"phone\":\"" + phone + "\",\"authcode\":\""
                + AppRun.server().lastCode(phone) + "\",\"password\":\"x\"}").getAsJsonObject();
    }

    private static String family(JsonObject owner) throws Exception {
        // Creates a family owned by owner and returns its id.
        return call("POST", "family/v1/family", owner, "{\"name\":\"我的家\"}").getAsJsonObject().get("id").getAsString();
    }

    private static void logIn(JsonObject user) {
        // Writes only the local login state; nothing is sent to the server.
        SpConstant.INSTANCE.setFistLogin(false);
        SpConstant.INSTANCE.setToken(user.get("token").getAsString());
        SpConstant.INSTANCE.setUserID(user.get("userId").getAsString());
        SpConstant.INSTANCE.setLogin(true);
    }

    private static MainActivity logInAndLaunch(AppRun app, JsonObject user) {
        logIn(user);
        app.launch();
        // follow() returns the screen that launch() started, expected to be MainActivity.
        return (MainActivity) app.follow();
    }

    /** Logs in and starts the app, then waits for the start's own unread checks, which a push must follow: both flags are raised first, and their answers clear them. */
    private static MainActivity launchAfterUnreadChecks(AppRun app, JsonObject user) {
        // Both flags are raised before the start, so seeing both cleared shows that each check has
        // answered.
        SpConstant.INSTANCE.setUnRedWeekly(true);
        SpConstant.INSTANCE.setUnRedMessage(true);
        MainActivity main = logInAndLaunch(app, user);
        AppRun.waitUntil(() -> !SpConstant.INSTANCE.isUnRedWeekly() && !SpConstant.INSTANCE.isUnRedMessage(), 3000);
        return main;
    }

    /** Hands a message to the push receiver as the push service does. */
    private static void push(java.io.Serializable message) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the message under EXTRA_MESSAGE, and idling then
        // runs whatever it has posted.
        new MyJPushMessageReceiver().onReceive(ctx, new Intent(ctx, MyJPushMessageReceiver.class)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message));
        AppRun.idle();
    }

    private static boolean dot(Activity main, int tab) {
        // Index 2 of getCompoundDrawables() is the right-hand drawable, where the tab's dot goes;
        // null means no dot.
        return ((TextView) main.findViewById(tab)).getCompoundDrawables()[2] != null;
    }

    private static Fragment shown(MainActivity main) {
        // The first fragment that is not hidden, or null when all are hidden.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).findFirst().orElse(null);
    }

    /** The system WebView inside the X5 WebView under v. */
    private static ShadowWebView web(View v) {
        // Searches depth first and returns the first system WebView it finds, or null when there
        // is none.
        if (v instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ShadowWebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static void invoke(Object bridge, String name, String arg) throws Exception {
        // getJavascriptInterface returns a plain Object, so the one-String method is found by name
        // through reflection.
        Method m = bridge.getClass().getMethod(name, String.class);
        m.invoke(bridge, arg);
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
