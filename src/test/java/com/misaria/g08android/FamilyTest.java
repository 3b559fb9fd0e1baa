/*
 * Robolectric tests that register two users before each test through AppRun's server API, start
 * the app logged in as one of them on the mine tab, and drive the screens for families, members,
 * followed people, messages, help and weekly reports. The helpers read and click views on app.top,
 * which follow() moves to each newly started screen, so tests that return to an earlier screen set
 * app.top themselves. Most tests end by reading the server's state with the acting user's token
 * through as(), and substring checks on the returned JSON confirm what the screens did.
 * closeScreens() runs after each test.
 */
package com.misaria.g08android;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.NotificationMessage;
import com.misaria.g08android.receiver.MyJPushMessageReceiver;
import com.misaria.g08android.ui.login.InputCodeActivity;
import com.misaria.g08android.ui.mine.*;
import com.misaria.g08android.ui.mine.family.*;
import com.misaria.g08android.ui.mine.msg.*;

import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.*;

/** E3-E6, E8-E11: families, members, focus list, messages, help and weekly reports, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * Static, so it counts across tests in the run. setUp uses it to space phone numbers apart,
     * and the weekly-report test builds its serial number from it.
     */
    static int n;
    AppRun app;
    JsonObject me, other;
    String myPhone, otherPhone;

    /** Calls the server stand-in as the app would; returns the envelope. */
    static JsonObject call(String method, String path, String token, String... kv) throws Exception {
        // Every argument is sent as a URL-encoded query parameter and the body is always null, so
        // ("phone", "139…") becomes "?phone=139…". Unlike DevicesTest.api, the whole envelope is
        // returned and success is not asserted.
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return AppRun.api(method, path + q, token, null);
    }

    static JsonObject register(String phone, String name) throws Exception {
        call("POST", "passport/v1/verifyCode", null, "phone", phone);
        // Uses the last code issued for the phone, so verifyCode must be called first. The
        // returned data holds the token and userId that mine(), as() and id() read.
        return call("POST", "passport/v1/user/register", null, "phone", phone, "authcode", AppRun.server().lastCode(phone),
                "name", name, "password", "abc12345").getAsJsonObject("data");
    }

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        // For example, a nanoTime remainder of 123456 and n = 3 give 13900000000 + 12345600 + 6 =
        // 13912345606, and the other user gets the number one higher. The factor of 2 on n keeps
        // each test's pair of numbers apart within a run.
        long base = 13900000000L + System.nanoTime() % 1000000 * 100 + (n++) * 2;
        myPhone = String.valueOf(base);
        otherPhone = String.valueOf(base + 1);
        me = register(myPhone, "Anna");
        other = register(otherPhone, "Ben");
    }

    /** A logged-in start as the given user, on the mine tab. */
    Activity mine(JsonObject user) {
        // The login flags and the user's token and id are written before launch, so the app starts
        // on the main screen as that user. The assertion shows which activity came up instead if
        // it was not the main screen.
        SpConstant.INSTANCE.setFistLogin(false);
        SpConstant.INSTANCE.setLogin(true);
        SpConstant.INSTANCE.setToken(user.get("token").getAsString());
        SpConstant.INSTANCE.setUserID(user.get("userId").getAsString());
        app.launch();
        Activity main = app.follow();
        assertTrue(String.valueOf(main), main instanceof com.misaria.g08android.ui.MainActivity);
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle();
        return main;
    }

    // ---- driving the screens
    View v(int id) { return app.top.findViewById(id); }
    String text(int id) { return ((TextView) v(id)).getText().toString(); }
    void click(int id) { v(id).performClick(); AppRun.idle(); }
    Activity open(int id) { click(id); return app.follow(); }
    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    RecyclerView list(int id) { return (RecyclerView) v(id); }
    /** Waits for row i of a list, laid out, and returns it. */
    View row(int id, int i) {
        // Each poll measures the list with spec 0, which is UNSPECIFIED, and lays it out at 480 by
        // 2000 pixels, so that the RecyclerView actually creates child views. The wait ends only
        // when both the adapter's data and the laid-out children reach past index i.
        AppRun.waitUntil(() -> { RecyclerView r = list(id); r.measure(0, 0); r.layout(0, 0, 480, 2000);
            return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) r.getAdapter()).getData().size() > i && r.getChildCount() > i; }, 5000);
        return list(id).getChildAt(i);
    }
    Activity tap(int id, int i) { row(id, i).performClick(); AppRun.idle(); return app.follow(); }
    /** Types into the input dialog showing and confirms. */
    static void type(String s) {
        // Needs an input dialog with edt_content and tv_confirm to be showing.
        android.app.Dialog d = AppRun.dialog();
        ((EditText) d.findViewById(R.id.edt_content)).setText(s);
        d.findViewById(R.id.tv_confirm).performClick();
        AppRun.idle();
    }
    static void confirm(int id) {
        // Clicks the view with this id in the dialog that contains it, which is either the
        // dialog's confirm text or its positive button.
        AppRun.dialogWith(id).findViewById(id).performClick();
        AppRun.idle();
    }
    static boolean finishing(Activity a) { return a.isFinishing(); }

    // ---- server state, read as the users would
    JsonObject as(JsonObject user, String method, String path, String... kv) throws Exception {
        return call(method, path, user.get("token").getAsString(), kv);
    }
    String family(JsonObject user, String name) throws Exception {
        return as(user, "POST", "family/v1/family", "name", name).getAsJsonObject("data").get("id").getAsString();
    }
    /** other joins the family of owner by an invitation agreed through the server. */
    void join(String fid) {
        // Always uses the first user's token as the inviter and the second user as the one who
        // joins.
        AppRun.join(me.get("token").getAsString(), fid, id(other), other.get("token").getAsString());
    }
    static String id(JsonObject user) { return user.get("userId").getAsString(); }
    /**
     * Returns the whole envelope as text, which tests search for names, remarks and phone numbers.
     */
    String details(JsonObject user, String fid) throws Exception { return as(user, "GET", "family/v1/family/" + fid).toString(); }

    /** The family details screen of fid as the owner, from the mine tab. */
    Activity details() {
        // Opens the first created family's row, and the calling tests wait for its title before
        // going on.
        mine(me);
        open(R.id.tv_home_manage);
        return tap(R.id.rv_data_create, 0);
    }

    @Test
    public void e3CreateFamilyFromTheMineTab() throws Exception {
        mine(me);
        assertTrue(open(R.id.tv_home_manage) instanceof FamilyManageListActivity);
        click(R.id.layou_add);
        type("Home");
        View r = row(R.id.rv_data_create, 0);
        assertEquals("Home", text(r, R.id.tv_title));
        assertTrue(as(me, "GET", "family/v1/family/group").toString().contains("Home"));
    }

    @Test
    public void e4RenameFollowAndDeleteAFamily() throws Exception {
        String fid = family(me, "Home");
        // A second created family exists because a user's only created family cannot be deleted,
        // as a later test shows. The delete at the end depends on this.
        family(me, "Cottage");
        join(fid);
        assertTrue(details() instanceof FamilyDetailsActivity);
        AppRun.waitUntil(() -> text(R.id.tv_title).equals("Home"), 5000);
        click(R.id.layou_title);
        type("Villa");
        AppRun.waitUntil(() -> text(R.id.tv_title).equals("Villa"), 5000);
        assertTrue(details0(fid).contains("Villa"));
        // Row 1 of the member list is the member who joined. Following that member must change the
        // row's button text and add the member to the server's follow list.
        View ben = row(R.id.rv_data_user, 1);
        ben.findViewById(R.id.tv_focus).performClick();
        AppRun.waitUntil(() -> text(row(R.id.rv_data_user, 1), R.id.tv_focus).equals("已关注"), 5000);
        assertTrue(as(me, "GET", "family/v1/follow").toString().contains("Ben"));
        Activity d = app.top;
        click(R.id.bnt_connet);
        // The details screen must finish once the delete is confirmed, and the family must leave
        // the owner's group list.
        confirm(R.id.tv_confirm);
        AppRun.waitUntil(() -> finishing(d), 5000);
        assertFalse(as(me, "GET", "family/v1/family/group").toString().contains("Villa"));
    }

    @Test
    public void e4MemberLeavesAFamily() throws Exception {
        String fid = family(me, "Home");
        join(fid);
        mine(other);
        open(R.id.tv_home_manage);
        Activity d = tap(R.id.rv_data_join, 0);
        AppRun.waitUntil(() -> text(R.id.tv_title).equals("Home"), 5000);
        // A member who is not the owner sees this button as the leave action rather than delete.
        assertEquals("退出家庭组", text(R.id.bnt_connet));
        click(R.id.bnt_connet);
        confirm(R.id.tv_confirm);
        AppRun.waitUntil(() -> finishing(d), 5000);
        assertFalse(as(other, "GET", "family/v1/family/group").toString().contains("Home"));
    }

    @Test
    public void e5RemarkAndRemoveAMember() throws Exception {
        String fid = family(me, "Home");
        join(fid);
        details();
        row(R.id.rv_data_user, 1).performClick();
        AppRun.idle();
        Activity u = app.follow();
        assertTrue(u instanceof FamilyUserDetailsActivity);
        assertEquals("Ben", text(R.id.tv_name));
        click(R.id.tv_beizhu);
        type("Bro");
        AppRun.waitUntil(() -> text(R.id.tv_beizhu).equals("Bro"), 5000);
        assertTrue(details0(fid).contains("Bro"));
        click(R.id.bnt_connet);
        // Removing a member is confirmed with the dialog's positive button rather than tv_confirm
        // as in the other dialogs.
        confirm(R.id.positive);
        AppRun.waitUntil(() -> finishing(u), 5000);
        assertFalse(details0(fid).contains("Ben"));
    }

    @Test
    public void e6InviteByPhoneAndRegisterANewMember() throws Exception {
        String fid = family(me, "Home");
        details();
        AppRun.waitUntil(() -> text(R.id.tv_title).equals("Home"), 5000);
        assertTrue(open(R.id.layou_manage) instanceof AddUserTypeActivity);
        Activity type = app.top;
        assertTrue(open(R.id.tv_2) instanceof AddUserToPhoneActivity);
        ((EditText) v(R.id.et_phone)).setText(otherPhone);
        click(R.id.bnt_search);
        AppRun.waitUntil(() -> v(R.id.layou_add).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Ben", text(R.id.tv_name));
        Activity phone = app.top;
        click(R.id.bnt_add);
        AppRun.waitUntil(() -> finishing(phone), 5000);
        // Adding the user finishes the phone screen and sends a member message that names the
        // family.
        assertTrue(as(other, "GET", "common/v1/user/message/level/2/type/chengyuanxiaoxi").toString().contains("Home"));
        // an unregistered phone: the owner registers it with the SMS code it gets
        app.top = type;
        open(R.id.tv_2);
        String fresh = String.valueOf(Long.parseLong(otherPhone) + 50);
        ((EditText) v(R.id.et_phone)).setText(fresh);
        click(R.id.bnt_search);
        // The search finds no registered user, and confirming asks the server to send that phone a
        // code. The code screen that follows takes it in the second child of code_edit_view, after
        // which the new phone must appear among the family's members.
        confirm(R.id.positive);
        AppRun.waitUntil(() -> AppRun.server().lastCode(fresh) != null, 5000);
        AppRun.waitUntil(() -> app.follow() instanceof InputCodeActivity, 5000);
        ((EditText) ((ViewGroup) v(R.id.code_edit_view)).getChildAt(1)).setText(AppRun.server().lastCode(fresh));
        AppRun.waitUntil(() -> details0(fid).contains(fresh), 5000);
        assertTrue(details0(fid).contains(fresh));
    }

    /**
     * Wraps the checked exception so the call can be used inside waitUntil's lambdas.
     */
    String details0(String fid) { try { return details(me, fid); } catch (Exception e) { throw new RuntimeException(e); } }

    @Test
    public void e6AddFromAnotherFamilyAndInviteByWeChat() throws Exception {
        join(family(me, "Home"));
        String fid = family(me, "Cottage");
        mine(me);
        open(R.id.tv_home_manage);
        // Row 1 of created families is Cottage, the family that is missing the second user.
        tap(R.id.rv_data_create, 1);
        AppRun.waitUntil(() -> text(R.id.tv_title).equals("Cottage"), 5000);
        open(R.id.layou_manage);
        Activity type = app.top;
        assertTrue(open(R.id.tv_1) instanceof AddUserListActivity);
        // This screen lists the owner's other families with their members. The first member of
        // Home is invited into Cottage, and the second user's inbox must then name Cottage.
        View home = row(R.id.rv_data, 0);
        assertEquals("Home", text(home, R.id.tv_name));
        RecyclerView users = home.findViewById(R.id.rv_user);
        // The nested member list is measured and laid out by hand so that its first row exists.
        users.measure(0, 0); users.layout(0, 0, 480, 1000);
        users.getChildAt(0).findViewById(R.id.tv_connet).performClick();
        AppRun.waitUntil(() -> inbox(other).contains("Cottage"), 5000);
        assertTrue(inbox(other).contains("Cottage"));
        // WeChat: the server's share id goes into the invitation link, and the link lets Ben join
        app.top = type;
        // The logs are cleared first, so the invitation link found below comes from this share and
        // not from earlier output.
        ShadowLog.clear();
        click(R.id.tv_3);
        confirm(R.id.positive);
        String link = null;
        // Polls the log for up to 5 s, idling the looper between reads, until a message containing
        // the invitation path appears.
        for (long end = System.currentTimeMillis() + 5000; link == null && System.currentTimeMillis() < end; AppRun.idle())
            link = ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.contains("/invitation-app/")).findFirst().orElse(null);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("invitation-app/(\\w+)").matcher(link);
        assertTrue(m.find());
        String sid = m.group(1);
        // The word characters after the invitation path are the share id. Posting a join with it
        // as the second user must return the Cottage family.
        assertEquals("Cottage", as(other, "POST", "family/v1/share/" + sid + "/join").getAsJsonObject("data").get("name").getAsString());
    }

    String inbox(JsonObject user) {
        try { return as(user, "GET", "common/v1/user/message/level/2/type/chengyuanxiaoxi").toString(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void e8UnfollowFromTheFocusList() throws Exception {
        // The follow is set up on the server, so the focus list opens with exactly one row.
        as(me, "POST", "family/v1/follow/user/" + id(other));
        mine(me);
        assertTrue(open(R.id.tv_people) instanceof FocusPeopleActivity);
        View ben = row(R.id.recyclerView, 0);
        assertEquals("Ben", text(ben, R.id.tv_name));
        ben.findViewById(R.id.layou_focus).performClick();
        AppRun.idle();
        confirm(R.id.positive);
        // Unfollowing must empty the list's data, which is checked on the adapter and not on
        // views, and must remove the entry on the server.
        AppRun.waitUntil(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(R.id.recyclerView).getAdapter()).getData().isEmpty(), 5000);
        assertFalse(as(me, "GET", "family/v1/follow").toString().contains("Ben"));
    }

    /** The messages screen, opened as the push host opens it when a notification is tapped. */
    void messages(JsonObject user) {
        mine(user);
        NotificationMessage n = new NotificationMessage();
        // The extras carry a family-invitation URL, and calling the receiver's opened handler
        // directly must bring the message type list to the top.
        n.notificationExtras = "{\"url\":\"eaphonejiankang://family/invitation\"}";
        new MyJPushMessageReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), n);
        assertTrue(app.follow() instanceof MessageTypeListActivity);
    }

    /**
     * The count of unread messages of every type for the user.
     */
    long unread(JsonObject user) { try { return as(user, "GET", "common/v1/user/message/type/all/unreadCount").get("data").getAsLong(); } catch (Exception e) { throw new RuntimeException(e); } }

    @Test
    public void e9AcceptAFamilyInvitation() throws Exception {
        String fid = family(me, "Home");
        as(me, "POST", "family/v1/family/" + fid + "/member/" + id(other) + "/invitation");
        // One invitation gives the invited user exactly one unread message.
        assertEquals(1, unread(other));
        messages(other);
        // Row 1 of the message types is the member messages list.
        assertTrue(tap(R.id.rv_data, 1) instanceof MessageListActivity);
        assertEquals("成员消息", text(R.id.tv_tab_title));
        row(R.id.recyclerView, 0).findViewById(R.id.tv_accep).performClick();
        AppRun.waitUntil(() -> inbox(other).contains("accepted"), 5000);
        // Accepting marks the message read, bringing the unread count to 0, and adds the user to
        // the family.
        assertEquals(0, unread(other));
        assertTrue(as(other, "GET", "family/v1/family/group").toString().contains("Home"));
    }

    @Test
    public void e10HelpListsTheServersFaqAndProducts() throws Exception {
        mine(me);
        assertTrue(open(R.id.tv_hope) instanceof FeedBackListActivity);
        // The first FAQ row is taken before the products load, then the product list must reach 3
        // items.
        View q = row(R.id.recyclerView, 0);
        AppRun.waitUntil(() -> list(R.id.rv_data).getAdapter().getItemCount() == 3, 5000);
        assertTrue(text(R.id.tv_device).length() > 0);
        assertEquals(3, list(R.id.rv_data).getAdapter().getItemCount());
        Activity help = app.top;
        q.performClick();
        AppRun.idle();
        assertTrue(app.follow() instanceof FeedBackDetailsActivity);
        AppRun.waitUntil(() -> text(R.id.tv_content).length() > 0, 5000);
        // The FAQ's title and the start of its content are fixed texts served by the server.
        assertEquals("设备无法连接Wi-Fi怎么办？", text(R.id.tv_title));
        assertTrue(text(R.id.tv_content).startsWith("请确认路由器为2.4GHz频段"));
        app.top = help;
        assertTrue(open(R.id.btn_commit) instanceof FeedBackWebActivity);
        // The feedback page's title is set after a short delay on the main looper, which this 100
        // ms idle runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("问题反馈", text(R.id.tv_tab_title));
        // The feedback screen holds the com.tencent.smtt WebView as the first child of ll_root.
        assertTrue(((ViewGroup) v(R.id.ll_root)).getChildAt(0) instanceof com.tencent.smtt.sdk.WebView);
    }

    /** The URL the web view on top was last given. */
    String loaded() {
        org.robolectric.shadows.ShadowWebView web = web();
        // Null when the top screen has no android.webkit.WebView.
        return web == null ? null : web.getLastLoadedUrl();
    }

    org.robolectric.shadows.ShadowWebView web() {
        // Breadth-first from the decor view, returning the shadow of the first
        // android.webkit.WebView found.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(app.top.getWindow().getDecorView());
        while (!q.isEmpty()) {
            View x = q.poll();
            if (x instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) x);
            if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) q.add(((ViewGroup) x).getChildAt(i));
        }
        return null;
    }

    @Test
    public void e11WeeklyReportIsMarkedReadAndItsPdfDownloaded() throws Exception {
        // n was already raised in setUp, so the third test to run gets the serial number "X1103".
        String fid = family(me, "Home"), sn = "X1" + (100 + n);
        as(me, "POST", "g08/v1/bind/app", "serialNumber", sn, "familyId", fid);
        call("POST", "device/v1/report", null, "serialNumber", sn, "status", "online");
        as(me, "GET", "g08/v1/bind/status", "serialNumber", sn);
        // Binding, reporting online, then an ECG upload assigned to the user give exactly one
        // unread weekly report.
        call("POST", "device/v1/ecg/" + sn, null);
        as(me, "POST", "identify/v1/data/serial/" + sn + "/assign/user/" + id(me));
        assertEquals(1, as(me, "GET", "arrhythmia/v1/weekly/report/unread").get("data").getAsInt());
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        // The download service and the storage permissions are prepared before the screens start,
        // since the report is downloaded as a PDF.
        AppRun.downloadService();
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = mine(me);
        View dot = main.findViewById(R.id.tv_image_weekly_red);
        AppRun.waitUntil(() -> dot.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, dot.getVisibility());
        Activity weekly = open(R.id.layou_weekly);
        assertTrue(weekly instanceof WeeklyActivity);
        row(R.id.recyclerView, 0).performClick();
        AppRun.idle();
        assertTrue(app.follow() instanceof WeeklyWebViewActivity);
        // The file name is the part of the content URL after its last "/", saved under
        // DownloaderPDF in the app's external files directory.
        String name = app.top.getIntent().getStringExtra("content").replaceFirst(".*/", "");
        File f = new File(ctx.getExternalFilesDir(null), "DownloaderPDF/" + name);
        AppRun.waitUntil(() -> f.length() > 0, 10000);
        // FileDownloader hands its news over in 10 ms batches (one left queued would hold back later downloads'): the end shows the report
        String viewer = "file:///android_asset/pdfjs/web/viewer.html?file=" + f.getPath();
        // Each poll idles the main looper for 5 ms so that the downloader's batched updates are
        // delivered, until the viewer page is loaded with the downloaded file.
        AppRun.waitUntil(() -> { ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS); return viewer.equals(loaded()); }, 10000);
        assertTrue(new String(java.nio.file.Files.readAllBytes(f.toPath())).startsWith("%PDF"));
        // a link in the report opens outside the app, not in the viewer that carries the app's bridge
        web().getWebViewClient().shouldOverrideUrlLoading(null, "https://elsewhere.example/page");
        assertEquals(viewer, loaded());
        assertEquals("https://elsewhere.example/page", shadowOf(ctx).getNextStartedActivity().getDataString());
        // opened again, the report is read from the downloaded file and handed to the viewer page
        app.open(app.top.getIntent());
        // Checked without waiting, because the file is already on disk and is handed straight to
        // the viewer.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + f.getPath(), loaded());
        assertEquals(0, as(me, "GET", "arrhythmia/v1/weekly/report/unread").get("data").getAsInt());
        // back on the mine tab, the unread count is asked again and the row's and the tab's dots clear
        shadowOf(main).receiveResult(weekly.getIntent(), shadowOf(weekly).getResultCode(), null);
        AppRun.waitUntil(() -> dot.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, dot.getVisibility());
        assertNull(((TextView) main.findViewById(R.id.tab_mine)).getCompoundDrawables()[2]);
    }

    // ---- rules and error paths the jobs rest on
    static String toast() { return org.robolectric.shadows.ShadowToast.getTextOfLatestToast(); }

    @Test
    public void familyNameMustNotBeEmptyAndFiveCreatedIsTheLimit() throws Exception {
        mine(me);
        open(R.id.tv_home_manage);
        click(R.id.layou_add);
        // A name of only spaces counts as empty. A toast is shown and the dialog stays open.
        type("   ");
        assertEquals("输入不能为空", toast());
        assertNotNull(AppRun.dialog());
        // The empty name created nothing, so four families are made through the server and the
        // fifth through the screen.
        for (int i = 1; i <= 4; i++) family(me, "F" + i);
        AppRun.dialog().dismiss();
        click(R.id.layou_add);
        type("F5");
        AppRun.waitUntil(() -> list(R.id.rv_data_create).getAdapter().getItemCount() == 5, 5000);
        // With five created, the add row is hidden and the server refuses a sixth with its limit
        // message.
        assertEquals(View.GONE, v(R.id.layou_add).getVisibility());
        assertTrue(as(me, "POST", "family/v1/family", "name", "F6").toString().contains("最多只能创建5个家庭"));
    }

    @Test
    public void theOnlyCreatedFamilyCannotBeDeleted() throws Exception {
        family(me, "Home");
        details();
        click(R.id.bnt_connet);
        assertEquals("当前仅有一个创建家庭组，不可删除", toast());
        // The toast comes instead of any confirm dialog, and the family stays on the server.
        assertNull(AppRun.dialog());
        assertTrue(as(me, "GET", "family/v1/family/group").toString().contains("Home"));
    }

    @Test
    public void refusedInvitationJoinsNothingAndAnAnsweredOneSaysAlreadyAMember() throws Exception {
        String fid = family(me, "Home");
        // Three separate invitations to the same family give three message rows.
        for (int i = 0; i < 3; i++) as(me, "POST", "family/v1/family/" + fid + "/member/" + id(other) + "/invitation");
        messages(other);
        tap(R.id.rv_data, 1);
        // Refusing row 0 joins nothing. Accepting row 1 joins the family, so accepting row 2 makes
        // the screen show the already-a-member text.
        row(R.id.recyclerView, 0).findViewById(R.id.tv_refuse).performClick();
        AppRun.waitUntil(() -> inbox(other).contains("refused"), 5000);
        assertFalse(as(other, "GET", "family/v1/family/group").toString().contains("Home"));
        row(R.id.recyclerView, 1).findViewById(R.id.tv_accep).performClick();
        AppRun.waitUntil(() -> inbox(other).contains("accepted"), 5000);
        row(R.id.recyclerView, 2).findViewById(R.id.tv_accep).performClick();
        AppRun.waitUntil(() -> app.screen().contains("您已经是该家庭成员"), 5000);
        confirm(R.id.positive);
        // Once that last notice is confirmed, no message is left unread.
        AppRun.waitUntil(() -> unread(other) == 0, 5000);
        assertEquals(0, unread(other));
    }
}
