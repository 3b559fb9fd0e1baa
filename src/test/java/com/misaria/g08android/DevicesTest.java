/*
 * Robolectric tests that create a user, two families and two devices through the server API, then
 * start the app logged in as that user and drive its device list, device details, family move,
 * offline notice, usage records and washroom feeds by clicking views. start() must run before
 * launch(). start() fills token, uid, famA, famB, sn1 and sn2, and launch() writes the token and
 * user id into SpConstant before AppRun starts the main screen. Views are found by their visible
 * text and then climbed to their RecyclerView row. Most tests check what the screen shows and
 * also, through api(), what the server stored.
 */
package com.misaria.g08android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.en.libcommon.adapter.ViewPagerCommonAdapter;
import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.device.DeviceDetailsActivity;
import com.misaria.g08android.ui.device.DeviceInFamilyActivity;
import com.misaria.g08android.ui.device.DeviceSetNoticeActivity;
import com.misaria.g08android.ui.device.WashRoomListActivity;
import com.misaria.g08android.ui.wc.AllListFragment;
import com.misaria.g08android.ui.wc.MineListFragment;
import com.misaria.g08android.ui.wc.WashroomMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C1, C6, C8, C9, C11, C12: devices and washroom records, from the main screen of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * Static, so it is shared by every test in the run. It is seeded from nanoTime modulo 100000
     * so that values differ between runs, and each call takes the next number, so serial numbers
     * and phone numbers never repeat within a run. For example, a seed of 41234 makes the first
     * call return 41235.
     */
    private static final AtomicInteger N = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * JUnit 4 builds a new instance for each test method, so each test drives its own AppRun.
     */
    private final AppRun app = new AppRun();
    /**
     * start() sets all of these. A second call to start() overwrites them with a new user's
     * values, which the error-path test relies on.
     */
    private String token, uid, famA, famB, sn1, sn2;
    private MainActivity main;

    // ---- set-up through the server API: a user with families A and B, devices X1 (online) and X1R (seated) in A
    static JsonElement api(String method, String path, String token, String json) {
        // Every set-up call must succeed. The whole response is the failure message, and only the
        // data element is returned.
        JsonObject r = AppRun.api(method, path, token, json);
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        return r.get("data");
    }

    private String device(String prefix, String family, String status) {
        // The serial number is the prefix plus the next counter value, for example "X1" + 41236
        // gives "X141236".
        String sn = prefix + N.incrementAndGet();
        // The device is bound first, then reported, and only then is the bind status asked for.
        // The test expects that status to be "success" once the device has reported.
        api("POST", "g08/v1/bind/app", token, "{\"serialNumber\":\"" + sn + "\",\"familyId\":\"" + family + "\"}");
        report(sn, status);
        assertEquals("success", api("GET", "g08/v1/bind/status?serialNumber=" + sn, token, null).getAsString());
        return sn;
    }

    private static void report(String sn, String status) {
        // Sent without a token, with a fixed signal of -55. The same call changes a device's
        // status later in a test.
        api("POST", "device/v1/report", null, "{\"serialNumber\":\"" + sn + "\",\"status\":\"" + status + "\",\"signal\":\"-55\"}");
    }

    private String record(String sn, int seconds, String user) {
        // The userId field is added only when user is non-null, so record(sn, 300, null) posts
        // {"duration":300}. The returned data string is the record id, which later feeds assign
        // paths and report URLs.
        return api("POST", "device/v1/record/" + sn, null, "{\"duration\":" + seconds + (user == null ? "" : ",\"userId\":\"" + user + "\"") + "}").getAsString();
    }

    private void start() {
        // Builds "13" plus the counter zero-padded to nine digits, for example 42 gives
        // 13000000042.
        String phone = String.format("13%09d", N.incrementAndGet());
        api("POST", "passport/v1/verifyCode", null, "{\"phone\":\"" + phone + "\"}");
        // Registers with the code the server last issued for this phone, so verifyCode must come
        // first.
        JsonObject t = api("POST", "passport/v1/user/register", null, "{\"phone\":\"" + phone + "\",\"authcode\":\""
                + AppRun.server().lastCode(phone) + "\",\"password\":\"p\"}").getAsJsonObject();
        token = t.get("token").getAsString();
        uid = t.get("userId").getAsString();
        famA = api("POST", "family/v1/family", token, "{\"name\":\"家A\"}").getAsJsonObject().get("id").getAsString();
        famB = api("POST", "family/v1/family", token, "{\"name\":\"家B\"}").getAsJsonObject().get("id").getAsString();
        // Both devices go into family A. sn1 reports as online and sn2 as seated, which gives the
        // list two different status texts.
        sn1 = device("X1", famA, "online");
        sn2 = device("X1R", famA, "seated");
    }

    private void launch() {
        // These values make the app start as an already logged-in user, skipping login, before
        // AppRun launches it.
        SpConstant.INSTANCE.setFistLogin(false);
        SpConstant.INSTANCE.setToken(token);
        SpConstant.INSTANCE.setUserID(uid);
        SpConstant.INSTANCE.setLogin(true);
        app.launch();
        main = (MainActivity) app.follow();
        // The list rows show serial numbers. Waiting for sn2, the last device bound, shows that
        // the list has loaded.
        AppRun.waitUntil(() -> row(main, sn2) != null, 5000);
    }

    // ---- the screen
    static TextView text(View v, String s) {
        // A view that is INVISIBLE or GONE ends the search for its whole subtree, so hidden text
        // is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly. The search is depth-first in child order, and the first
        // match wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        return null;
    }

    /** The list row (a RecyclerView child) showing the text s. */
    static View row(Activity a, String s) {
        // Returns null when no visible text matches. Otherwise it climbs from the matched TextView
        // until the view's parent is a RecyclerView, which gives the item view of that row.
        View v = text(a.getWindow().getDecorView(), s);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static String textOf(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private Activity click(View v) {
        // The click is followed by idling the looper so posted work runs. follow() then returns
        // whatever activity is now on top, which is the newly started one if the click opened one.
        v.performClick();
        AppRun.idle();
        return app.follow();
    }

    private DeviceDetailsActivity details(String sn) {
        // The row's tv_set opens the details screen. The returned screen is usable only after
        // getDeviceDetails() is filled, which can take up to 5 s.
        DeviceDetailsActivity d = (DeviceDetailsActivity) click(row(main, sn).findViewById(R.id.tv_set));
        AppRun.waitUntil(() -> d.getDeviceDetails() != null, 5000);
        return d;
    }

    private void back(Activity from) {
        // Robolectric does not deliver a finished activity's result by itself. This hands from's
        // intent and result code to main's onActivityResult, with null data, and puts main back on
        // top for later helpers.
        shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
        app.top = main;
    }

    /** The second family's card of DeviceInFamilyActivity, scrolled into view. */
    private static View familyB(Activity f) {
        // The title counts the families, so a "2" in it means both cards are loaded. The list is
        // then scrolled to position 1 so that the second card is laid out and its text can be
        // found.
        AppRun.waitUntil(() -> ((TextView) f.findViewById(R.id.tv_title)).getText().toString().contains("2"), 5000);
        ((RecyclerView) f.findViewById(R.id.rv_data)).scrollToPosition(1);
        AppRun.idle();
        return row(f, "家B");
    }

    private static Fragment child(Fragment host, Class<?> cls) {
        // Returns the first child fragment of the given class, or null if none is attached yet.
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    private static int rows(Fragment f) {
        // Counts the adapter's data rather than laid-out children, so rows off screen are counted
        // too. The fragment's view must already exist.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData().size();
    }

    // ---- one test per job
    @Test
    public void c1_listShowsDevicesWithStatusAndPollsIt() {
        start();
        launch();
        // The online device and the seated device must show different status texts, and both rows
        // show family A.
        assertEquals("空闲", textOf(row(main, sn1), R.id.tv_status));
        assertEquals("使用中", textOf(row(main, sn2), R.id.tv_status));
        assertEquals("家A", textOf(row(main, sn1), R.id.tv_home));
        // After the server is told that sn1 is offline, the list must change without any user
        // action. The test waits up to 8 s for the screen's poll to pick this up.
        report(sn1, "offline");
        AppRun.waitUntil(() -> "离线".equals(textOf(row(main, sn1), R.id.tv_status)), 8000);
        assertEquals("离线", textOf(row(main, sn1), R.id.tv_status));
    }

    @Test
    public void c6_detailsRenameIsKeptAndUnbindLeavesTheList() {
        start();
        launch();
        DeviceDetailsActivity d = details(sn1);
        assertEquals("智能马桶盖 X1", textOf(d.getWindow().getDecorView(), R.id.tv_name));
        // The pencil icon opens an input dialog. Confirming it must change both the shown name and
        // the name the server returns for the device.
        d.findViewById(R.id.iamge_edt_name).performClick();
        View dialog = AppRun.dialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("客厅马桶");
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppRun.waitUntil(() -> "客厅马桶".equals(textOf(d.getWindow().getDecorView(), R.id.tv_name)), 5000);
        assertEquals("客厅马桶", api("GET", "g08/v1/user/device/" + sn1 + "/detail", token, null).getAsJsonObject()
                .getAsJsonObject("device").get("name").getAsString());
        d.findViewById(R.id.layou_unband).performClick();
        // Unbinding asks for confirmation and then finishes the details screen. back() passes its
        // result to main, which must drop the sn1 row while keeping sn2.
        AppRun.dialog().findViewById(R.id.positive).performClick();
        AppRun.waitUntil(d::isFinishing, 5000);
        back(d);
        AppRun.waitUntil(() -> row(main, sn1) == null, 5000);
        assertNull(row(main, sn1));
        assertNotNull(row(main, sn2));
    }

    @Test
    public void c6_infoSheetOpensForASeatThatReportsAnEmptyMac() {
        start();
        // The mac field is reported as an empty string, and the info sheet must still open and
        // show it unchanged.
        api("POST", "device/v1/report", null, "{\"serialNumber\":\"" + sn1 + "\",\"status\":\"online\",\"signal\":\"-55\",\"mac\":\"\"}");
        launch();
        details(sn1).findViewById(R.id.layou_device).performClick();
        assertEquals("", ((TextView) AppRun.dialogWith(R.id.tv_mac).findViewById(R.id.tv_mac)).getText().toString());
    }

    @Test
    public void c8_deviceMovesToAnotherFamily() {
        start();
        launch();
        DeviceDetailsActivity d = details(sn1);
        DeviceInFamilyActivity f = (DeviceInFamilyActivity) click(d.findViewById(R.id.layou_family));
        // Tapping family B's card asks for confirmation. After the toast, the family screen's
        // result must be RESULT_OK.
        familyB(f).performClick();
        AppRun.dialog().findViewById(R.id.positive).performClick();
        AppRun.waitUntil(() -> "设备移动成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Only the moved device's row changes family; sn2 stays in family A.
        AppRun.waitUntil(() -> "家B".equals(textOf(row(main, sn1), R.id.tv_home)), 8000);
        assertEquals("家B", textOf(row(main, sn1), R.id.tv_home));
        assertEquals("家A", textOf(row(main, sn2), R.id.tv_home));
    }

    @Test
    public void c9_offlineNoticeIsStoredAndReadBack() {
        start();
        launch();
        // The notice screen is opened directly with the serial number extra, and the same intent
        // is reused below to reopen it.
        Intent open = new Intent(main, DeviceSetNoticeActivity.class).putExtra("serial_number", sn1);
        Activity n = app.open(open);
        CompoundButton sw = n.findViewById(R.id.switch_get);
        // The switch stays hidden until the stored setting has loaded, and it starts off for a new
        // device.
        AppRun.waitUntil(() -> sw.getVisibility() == View.VISIBLE, 5000);
        assertFalse(sw.isChecked());
        sw.performClick();
        AppRun.waitUntil(() -> n.findViewById(R.id.layou_time).getVisibility() == View.VISIBLE, 5000);
        n.findViewById(R.id.tv_time).performClick();
        AppRun.idle();
        View item = text(AppRun.dialog().getWindow().getDecorView(), "3小时");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        AppRun.waitUntil(() -> "3小时".equals(textOf(n.getWindow().getDecorView(), R.id.tv_time)), 5000);
        // A fresh screen must read back from the server both the switch state and the chosen time.
        Activity again = app.open(open);
        AppRun.waitUntil(() -> again.findViewById(R.id.switch_get).getVisibility() == View.VISIBLE, 5000);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_get)).isChecked());
        assertEquals("3小时", textOf(again.getWindow().getDecorView(), R.id.tv_time));
        again.findViewById(R.id.switch_get).performClick();
        // Switching off hides the time row, and the server's isOpen becomes false.
        AppRun.waitUntil(() -> again.findViewById(R.id.layou_time).getVisibility() == View.GONE, 5000);
        assertFalse(api("GET", "family/v1/device/offline/serial/" + sn1, token, null).getAsJsonObject().get("isOpen").getAsBoolean());
    }

    @Test
    public void c11_usageRecordsAndStatisticsOfOneDevice() {
        start();
        // sn1 gets three records totalling 480 s, two of them (60 s and 120 s) tied to the user
        // and one (300 s) tied to no user. The 30 s record on sn2 must not appear in sn1's tabs.
        String r1 = record(sn1, 60, uid);
        record(sn1, 120, uid);
        record(sn1, 300, null);
        record(sn2, 30, uid);
        api("POST", "g08/v1/data/batchId/" + r1 + "/assign/right", token, null);
        launch();
        Activity w = click(row(main, sn1).findViewById(R.id.tv_data_list));
        assertTrue(w instanceof WashRoomListActivity);
        ViewPager pager = w.findViewById(R.id.viewPager);
        ViewPagerCommonAdapter tabs = (ViewPagerCommonAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        // Expected count, total minutes, unit and average per tab. Tab 0 is 480 s = 8.0 minutes
        // over 3 records, and 8.0 / 3 is about 2.7. Tab 1 is 3.0 minutes over 2 rows, as 60 + 120
        // s give, with an average of 1.5.
        String[][] want = {{"3", "8.0", "分钟", "2.7"}, {"2", "3.0", "分钟", "1.5"}};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            Fragment f = tabs.getItem(i);
            // Tab 0 holds all three sn1 records, while tabs 1 and 2 hold two rows each. Tab 2 has
            // no statistics to check, so the loop ends there.
            int n = i == 0 ? 3 : 2;
            AppRun.waitUntil(() -> f.getView() != null && rows(f) == n, 5000);
            assertEquals(n, rows(f));
            if (i == 2) break;
            // The header can arrive after the rows, so the test waits for the count text of the
            // page now shown.
            AppRun.waitUntil(() -> want[pager.getCurrentItem()][0].equals(textOf(f.getView(), R.id.tv_all_nub)), 5000);
            assertArrayEquals(want[i], new String[]{textOf(f.getView(), R.id.tv_all_nub), textOf(f.getView(), R.id.tv_all_time),
                    textOf(f.getView(), R.id.tv_unit), textOf(f.getView(), R.id.tv_min)});
        }
        // one row high and caching no rows, as in a list longer than the screen: the row scrolled to shows its own record
        RecyclerView rv = tabs.getItem(2).getView().findViewById(R.id.recyclerView);
        // With no view cache and a list one pixel high, scrolling forces the row at position 1 to
        // be bound into a recycled view. The test then checks that this row shows its own record's
        // formatted duration and not text left from an earlier row.
        rv.setItemViewCacheSize(0);
        oneRowHigh(rv);
        rv.scrollToPosition(1);
        oneRowHigh(rv);
        com.misaria.g08android.entity.WashRoomEntity second = (com.misaria.g08android.entity.WashRoomEntity) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(1);
        assertEquals(com.misaria.g08android.utils.TimeUtils.INSTANCE.formatSeconds(Long.parseLong(second.duration)), textOf(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tv_time_s));
    }

    private static void oneRowHigh(RecyclerView rv) {
        // Measures the list exactly 480 by 1 pixels and lays it out at that size, so that the
        // RecyclerView binds no more than one row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1);
    }

    @Test
    public void c12_washroomFeedsListAllAndMineAndOpenTheReport() {
        start();
        // Three records in all, two of them tied to the user. The "all" feed must list 3 rows and
        // the "mine" feed 2.
        record(sn1, 60, null);
        record(sn2, 90, uid);
        String mine = record(sn1, 30, uid);
        launch();
        main.findViewById(R.id.tab_wc).performClick();
        AppRun.idle();
        Fragment wc = main.getSupportFragmentManager().findFragmentByTag("wc");
        assertTrue(wc instanceof WashroomMainFragment);
        Fragment all = child(wc, AllListFragment.class);
        AppRun.waitUntil(() -> rows(all) == 3, 5000);
        assertEquals(3, rows(all));
        ((ViewPager) wc.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        Fragment my = child(wc, MineListFragment.class);
        AppRun.waitUntil(() -> rows(my) == 2, 5000);
        assertEquals(2, rows(my));
        RecyclerView rv = my.getView().findViewById(R.id.recyclerView);
        String at = textOf(rv.getChildAt(0), R.id.tv_begin_time);
        // The start time must have the form yyyy-MM-dd HH:mm:ss followed by a trailing space.
        assertTrue(at, at.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));
        rv.getChildAt(0).performClick();
        AppRun.idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The first row of the mine feed is the last record made. Tapping it must start a page
        // whose content extra ends with that record's report path.
        assertTrue(web.getStringExtra("content"), web.getStringExtra("content").endsWith("report/" + mine));
        // A new record tied to the user is added, then a pull-to-refresh runs. It must add exactly
        // one row, and tv_update_nub must show the one-record message.
        record(sn2, 45, uid);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) my.getView().findViewById(R.id.view_content)).autoRefresh();
        AppRun.waitUntil(() -> rows(my) == 3, 5000);
        assertEquals("刷新出1条数据", textOf(my.getView(), R.id.tv_update_nub));
    }

    // ---- rules and error paths
    @Test
    public void errors_othersDeviceAndOfflineEcgAndFullTargetFamily() {
        start();
        // The first user's sn1 is kept, and a second start() makes a new user, families and
        // devices. Three more devices go into that user's family B, so B holds three, and sn2 is
        // reported offline.
        String mySn1 = sn1;
        start();
        device("X1", famB, "online");
        device("X1", famB, "online");
        device("X1", famB, "online");
        report(sn2, "offline");
        launch();
        // another user's device: the server refuses its details
        app.open(new Intent(main, DeviceDetailsActivity.class).putExtra("serialNumber", mySn1));
        AppRun.waitUntil(() -> "无权查看该设备".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("无权查看该设备", ShadowToast.getTextOfLatestToast());
        // an offline device refuses the live ECG test
        app.top = main;
        AppRun.waitUntil(() -> "离线".equals(textOf(row(main, sn2), R.id.tv_status)), 5000);
        row(main, sn2).findViewById(R.id.tv_ecg).performClick();
        AppRun.idle();
        assertNotNull(text(AppRun.dialog().getWindow().getDecorView(), "知道了"));
        // a family holding three devices takes no more
        DeviceDetailsActivity d = details(sn1);
        DeviceInFamilyActivity f = (DeviceInFamilyActivity) click(d.findViewById(R.id.layou_family));
        familyB(f).performClick();
        AppRun.idle();
        assertEquals("移动失败\n目标家庭组设备过多", ShadowToast.getTextOfLatestToast());
        // The refused move must leave sn1 in the second user's family A on the server.
        assertEquals(famA, api("GET", "family/v1/device/serial/" + sn1, token, null).getAsJsonObject().get("id").getAsString());
    }
}
