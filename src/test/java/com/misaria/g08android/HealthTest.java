/*
 * Drives the health screens under Robolectric against a test server reached through AppRun, and
 * checks what each screen shows for data the test has just posted. Most tests first call session()
 * or enterTwoDays() to register a fresh account, create its family and store the login in
 * SpConstant. Every later call() sends that account's token, so user must be set before call() is
 * used on a path that needs a login. Screens fill in asynchronously, so each check first polls
 * with AppRun.waitUntil and then asserts. The @After hook closes every screen so that one test's
 * polling does not run into the next.
 */
package com.misaria.g08android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misaria.g08android.entity.FamilyAddMemberEntity;
import com.misaria.g08android.ui.MainActivity;
import com.misaria.g08android.ui.jiankang.*;
import com.misaria.g08android.ui.mine.JianKangDataActivity;
import com.misaria.g08android.ui.mine.JianKangDataHintActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** D1-D9: health home, records, charts, histories, ECG report, manual entry, archive. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * The counter is shared by every test in the class and seeded from the clock, so each run and
     * each call gets a new number. register() turns it into a phone number, and the device helpers
     * turn it into a serial; a seed of 123456 gives the next phone 13800123457.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * DAY strings compare as plain text in calendar order, which enterTwoDays() relies on; AT is
     * the format sent in the time field of manual entries.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd"), AT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final AppRun app = new AppRun();
    /**
     * Set by session(). user holds the register response, whose token call() sends and member()
     * uses for invitations into family fid. today is this day's DAY string, passed as lastData and
     * expected in the day views.
     */
    private JsonObject user;
    private String uid, fid, today;

    @Test
    public void d1_homeTilesFollowRulesAndRouteToCharts() {
        // enterTwoDays() posts heart rates 70 and 90 one and two minutes back, so the spo2 85
        // posted 30 seconds ago is the newest entry.
        enterTwoDays();
        call("POST", "jiankang/v1/data/manual/batch", "{\"spo2\":\"85\",\"time\":\"" + AT.format(new Date(System.currentTimeMillis() - 30_000)) + "\"}");
        MainActivity main = launch();
        main.findViewById(R.id.tab_jiankang).performClick();
        // The tiles are built only after the tab's data loads, and until then tile() returns null.
        AppRun.waitUntil(() -> tile(main, "血氧") != null, 5000);
        assertEquals("85", ((TextView) tile(main, "血氧").findViewById(R.id.tv_cunt)).getText().toString());
        // The 血氧 tile shows 85 in colorRed, while the 心率 tile with 70 keeps color333.
        assertEquals(color(R.color.colorRed), ((TextView) tile(main, "血氧").findViewById(R.id.tv_cunt)).getCurrentTextColor());
        assertEquals(color(R.color.color333), ((TextView) tile(main, "心率").findViewById(R.id.tv_cunt)).getCurrentTextColor());
        tile(main, "心率").performClick();
        // The tap starts JiankangDetailsActivity as a new screen, so its Intent is read from the
        // shadow's started-activity queue; it carries the sensor type and today as lastData.
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(JiankangDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("17", next.getStringExtra("sensor_type"));
        assertEquals(today, next.getStringExtra("lastData"));
    }

    @Test
    public void d1_ecgButtonTakesThePagersDeviceAfterTheListShrinks() {
        session();
        String[] sns = new String[2];
        // Each device is bound, reported online and then has its bind status fetched, which
        // together give the pager one page per device. The serial is X1D plus 100000 + n % 100000;
        // a counter of 2345678 gives X1D145678.
        for (int i = 0; i < 2; i++) {
            sns[i] = "X1D" + (100000 + PHONES.incrementAndGet() % 100000);
            call("POST", "g08/v1/bind/app", "{\"serialNumber\":\"" + sns[i] + "\"}");
            call("POST", "device/v1/report", "{\"serialNumber\":\"" + sns[i] + "\",\"status\":\"online\"}");
            call("GET", "g08/v1/bind/status?serialNumber=" + sns[i], null);
        }
        MainActivity main = launch();
        main.findViewById(R.id.tab_jiankang).performClick();
        android.support.v4.view.ViewPager pager = frag(main, JianKangMainFragment.class).findViewById(R.id.viewPager);
        AppRun.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 5000);
        // Page 1 is made current before its device is deleted, so after the list shrinks the
        // current index points past the one remaining page.
        pager.setCurrentItem(1, false);
        call("DELETE", "jiankang/v1/device/" + sns[1], null);
        // The server change reaches the app only when the fragment reloads, and this bus event is
        // what the wait below expects to bring the pager down to one page.
        com.eightbitlab.rxbus.Bus.INSTANCE.send(new com.misaria.g08android.commonkey.PostEventBus("F1"));
        AppRun.waitUntil(() -> pager.getAdapter().getCount() == 1, 5000);
        frag(main, JianKangMainFragment.class).findViewById(R.id.bnt_to_ecg).performClick();
        // The ECG button still opens its dialog with the rv_data list after its page has gone.
        assertNotNull(AppRun.dialogWith(R.id.rv_data));
    }

    @Test
    public void d2_myRecordsListEveryBatchAndFamilyRecordsFollowTheMemberTapped() {
        enterTwoDays();
        MainActivity main = launch();
        main.findViewById(R.id.tab_jiankang).performClick();
        AppRun.idle();
        frag(main, JianKangMainFragment.class).findViewById(R.id.tv_family_jiankang).performClick();
        Activity none = app.follow();
        // With no family members yet, the family records screen shows its layou_no_user view.
        AppRun.waitUntil(() -> none.findViewById(R.id.layou_no_user).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, none.findViewById(R.id.layou_no_user).getVisibility());
        // The member with 1 entry joins first and the one with 3 entries second, so the counts 1
        // and 3 show whose records are listed.
        member(1);
        member(3);
        app.top = main;
        frag(main, JianKangMainFragment.class).findViewById(R.id.tv_me_jiankang).performClick();
        Activity a = app.follow();
        // My records list the two entries that enterTwoDays() posted.
        AppRun.waitUntil(() -> count(a, R.id.rv_main_data) == 2, 5000);
        assertEquals(2, count(a, R.id.rv_main_data));
        app.top = main;
        frag(main, JianKangMainFragment.class).findViewById(R.id.tv_family_jiankang).performClick();
        Activity f = app.follow();
        // The family screen lists both members in rv_data and first shows the records of the first
        // member, who has one entry.
        AppRun.waitUntil(() -> count(f, R.id.rv_data) == 2 && count(f, R.id.rv_main_data) == 1, 5000);
        assertEquals(1, count(f, R.id.rv_main_data));
        RecyclerView members = f.findViewById(R.id.rv_data);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(1)
        // would be null without these two calls.
        members.measure(0, 0);
        members.layout(0, 0, 480, 200);
        // Tapping the second member switches the list to that member's three entries.
        members.getChildAt(1).performClick();
        AppRun.waitUntil(() -> count(f, R.id.rv_main_data) == 3, 5000);
        assertEquals(3, count(f, R.id.rv_main_data));
        // Once the family is deleted, my records still list the user's own two entries.
        call("DELETE", "family/v1/family/" + fid, null);
        app.top = main;
        frag(main, JianKangMainFragment.class).findViewById(R.id.tv_me_jiankang).performClick();
        Activity alone = app.follow();
        AppRun.waitUntil(() -> count(alone, R.id.rv_main_data) == 2, 5000);
        assertEquals(2, count(alone, R.id.rv_main_data));
    }

    @Test
    public void d3_chartsShowMinMaxAverageOfTheWeekAndDay() {
        // sameWeek is false only when the earlier 90 entry falls before this week's Monday; the
        // week's data is then just the single 70.
        boolean sameWeek = enterTwoDays();
        FragmentActivity a = (FragmentActivity) open(new Intent().setClass(ctx(), JiankangDetailsActivity.class)
                .putExtra("sensor_type", "17").putExtra("userId", uid).putExtra("lastData", today));
        View week = frag(a, JianKangDetailsWeeklyFragment.class), day = frag(a, JianKangDetailsDayFragment.class);
        // The two fragments load separately, and the wait ends only once each has shown today's
        // 70.
        AppRun.waitUntil(() -> "70".equals(text(week, R.id.tv_count1)) && "70".equals(text(day, R.id.tv_count2)), 5000);
        // In the week view tv_count1 is the minimum, tv_count2 the maximum and tv_count3 the
        // average. With both entries in this week that is 70, 90 and (70 + 90) / 2 = 80; otherwise
        // all three are 70.
        assertEquals(sameWeek ? "90" : "70", text(week, R.id.tv_count2));
        assertEquals("70", text(week, R.id.tv_count1));
        assertEquals(sameWeek ? "80" : "70", text(week, R.id.tv_count3));
        // The day view covers only today, so it holds just the 70 entry, and its tv_time shows
        // today's date.
        assertEquals("70", text(day, R.id.tv_count2));
        assertEquals(today, text(day, R.id.tv_time));
    }

    @Test
    public void d4_sensorHistoryListsEntries() {
        enterTwoDays();
        Activity a = open(new Intent().setClass(ctx(), JiankangHistoryActivity.class).putExtra("sensor_type", "17").putExtra("userId", uid));
        // The history lists both entries posted by enterTwoDays() for the given sensor type.
        AppRun.waitUntil(() -> count(a, R.id.recyclerView) == 2, 5000);
        assertEquals(2, count(a, R.id.recyclerView));
    }

    @Test
    public void d5_d6_ecgHistoryOpensItsReportAndItsLandscapeView() {
        session();
        // One ECG recording with heart rate 72 is uploaded and assigned to the user, so the
        // history has exactly one row.
        ecg(72);
        Activity a = open(new Intent().setClass(ctx(), ECGHistoryActivity.class).putExtra("sensor_type", "43").putExtra("userId", uid));
        AppRun.waitUntil(() -> count(a, R.id.recyclerView) == 1, 5000);
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping that row opens the report screen.
        Activity r = app.follow();
        assertTrue(r instanceof LookECGImageActivity);
        // The report fields fill in after a load: 72 as the rate, 心率正常 as the status, and a time
        // text that must match the pattern.
        AppRun.waitUntil(() -> "72".equals(text(r.getWindow().getDecorView(), R.id.tv_xinlv)), 5000);
        assertEquals(View.VISIBLE, r.findViewById(R.id.layou_data).getVisibility());
        assertEquals("心率正常", text(r.getWindow().getDecorView(), R.id.tv_status));
        assertTrue(text(r.getWindow().getDecorView(), R.id.tv_time).matches("测量时间：.+一\\d\\d:\\d\\d:\\d\\d"));
        // Tapping the large image opens the landscape screen, which shows the rate as 心率：72bpm.
        r.findViewById(R.id.image_big).performClick();
        Activity h = app.follow();
        assertTrue(h instanceof LookECGImageActivityH);
        assertEquals("心率：72bpm", text(h.getWindow().getDecorView(), R.id.tv_xinlv));
    }

    @Test
    public void d7_manualEntryRefusesLowSystolicAndSavesBloodPressure() {
        session();
        Activity a = open(new Intent().setClass(ctx(), JianKangInputDataActivity.class));
        // Waiting for one item in rv_data lets the screen finish loading before the pickers are
        // used.
        AppRun.waitUntil(() -> count(a, R.id.rv_data) == 1, 5000);
        // 80 over 120 puts systolic below diastolic and is refused, so tv_xueya stays empty.
        pressure(a, 80, 120);
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_xueya));
        // 130 over 85 is accepted and then saved with the commit button.
        pressure(a, 130, 85);
        a.findViewById(R.id.bnt_commit).performClick();
        // After saving, the screen fills its rv_type list and shows the title 指标记录.
        AppRun.waitUntil(() -> count(a, R.id.rv_type) > 0, 5000);
        assertEquals("指标记录", text(a.getWindow().getDecorView(), R.id.tv_tab_title));
        // The server's latest manual entry then reads 130/85.
        assertEquals("130/85", call("GET", "jiankang/v1/data/manual/last", null).getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void d8_enteredDataOfOneType() {
        enterTwoDays();
        FamilyAddMemberEntity.Members m = new FamilyAddMemberEntity.Members();
        // The member passed to the screen carries only the user's id.
        m.id = uid;
        Activity a = open(new Intent().setClass(ctx(), JiankangInputDataListActivity.class).putExtra("mMembers", m).putExtra("sensor_type", "17"));
        // Both entries of the given type are listed.
        AppRun.waitUntil(() -> count(a, R.id.recyclerView) == 2, 5000);
        assertEquals(2, count(a, R.id.recyclerView));
    }

    @Test
    public void d9_archiveIsShownEditedAndKept() {
        session();
        // The archive is written on the server first, so the screen loads weight 60 and height
        // 170.
        call("PATCH", "jiankang/v1/archive/user/" + uid, "{\"gender\":\"Male\",\"birth_date\":\"1980-05-01\",\"height\":\"170\",\"weight\":\"60\",\"diseases\":[\"高血压\"]}");
        Activity a = open(new Intent().setClass(ctx(), JianKangDataActivity.class).putExtra("type", 1));
        View v = a.getWindow().getDecorView();
        // Weight 60 appearing shows that the archive has loaded.
        AppRun.waitUntil(() -> "60".equals(text(v, R.id.tv_weight)), 5000);
        a.findViewById(R.id.layou_xuexing).performClick();
        // The blood-type row opens a picker, and AccountTest.pick() makes a choice in it.
        AccountTest.pick();
        ((TextView) a.findViewById(R.id.tv_weight)).setText("");
        a.findViewById(R.id.bnt_add).performClick();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.tv_weight)).setText("70");
        a.findViewById(R.id.bnt_add).performClick();
        AppRun.waitUntil(() -> "70".equals(call("GET", "jiankang/v1/archive/user/" + uid, null).getAsJsonObject().get("weight").getAsString()), 5000);
        // Height, which was not edited, stays 170.
        assertEquals("170", call("GET", "jiankang/v1/archive/user/" + uid, null).getAsJsonObject().get("height").getAsString());
        // Tapping the title opens JianKangDataHintActivity.
        a.findViewById(R.id.tv_tab_title).performClick();
        assertTrue(app.follow() instanceof JianKangDataHintActivity);
    }

    // ---- rules

    @Test
    public void tileRulesBloodSugarBandsAndPressureFlags() {
        session();
        String t = AT.format(new Date(System.currentTimeMillis() - 60_000));
        // One batch posts blood pressure 150/50 and a blood sugar of 7.0 with the text 空腹.
        call("POST", "jiankang/v1/data/manual/batch", "{\"systolic\":\"150\",\"diastolic\":\"50\",\"bloodSugar\":{\"text\":\"空腹\",\"value\":\"7.0\"},\"time\":\"" + t + "\"}");
        MainActivity main = launch();
        main.findViewById(R.id.tab_jiankang).performClick();
        AppRun.waitUntil(() -> tile(main, "血压") != null, 5000);
        // With that pressure the 血压 tile shows the hint 血压异常, and the 血糖 tile shows the entry's
        // text as its hint and its value in colorRed.
        assertEquals("血压异常", text(tile(main, "血压"), R.id.tv_hint));
        assertEquals("空腹", text(tile(main, "血糖"), R.id.tv_hint));
        assertEquals(color(R.color.colorRed), ((TextView) tile(main, "血糖").findViewById(R.id.tv_cunt)).getCurrentTextColor());
    }

    @Test
    public void weekChartRunsMondayToSundayAndShowsDashesWithoutData() {
        session();
        // A fresh account has no data for sensor type 23.
        FragmentActivity a = (FragmentActivity) open(new Intent().setClass(ctx(), JiankangDetailsActivity.class)
                .putExtra("sensor_type", "23").putExtra("userId", uid).putExtra("lastData", today));
        View week = frag(a, JianKangDetailsWeeklyFragment.class);
        // The week's range text contains "~" once it has been filled.
        AppRun.waitUntil(() -> text(week, R.id.tv_time).contains("~"), 5000);
        Calendar monday = Calendar.getInstance();
        // Steps back to this week's Monday. DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so
        // (d + 5) % 7 gives 6 on Sunday, 0 on Monday and 1 on Tuesday, the days since Monday.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        assertTrue(text(week, R.id.tv_time), text(week, R.id.tv_time).startsWith(DAY.format(monday.getTime()) + " ~ "));
        // With no data, minimum and maximum both show "--".
        assertEquals("--", text(week, R.id.tv_count1));
        assertEquals("--", text(week, R.id.tv_count2));
    }

    // ---- helpers

    private static android.content.Context ctx() {
        // The Robolectric application, used as the context for intents and colours.
        return RuntimeEnvironment.getApplication();
    }

    private static int color(int id) {
        // Resolves a colour resource to the ARGB value that getCurrentTextColor() is compared
        // against.
        return ContextCompat.getColor(ctx(), id);
    }

    private Activity open(Intent i) {
        return app.open(i);
    }

    /** A new account, registered on the server. */
    private static JsonObject register() {
        // 138 plus eight digits from the counter; 42 formats as 13800000042.
        String phone = "138" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
        // The server issues a code for the phone, and lastCode reads it back so that registration
        // can use it.
        AppRun.api("POST", "passport/v1/verifyCode", null, "{\"phone\":\"" + phone + "\"}");
        // Returns the data object holding userId and token; unlike call(), this does not assert
        // success.
        return AppRun.api("POST", "passport/v1/user/register", null, "{\"phone\":\"" + phone + "\",\"authcode\":\"" + AppRun.server().lastCode(phone) + "\",\"password\":\"x\"}").getAsJsonObject("data");
    }

    /** A new account with a family, logged in as the app keeps it. */
    private void session() {
        user = register();
        uid = user.get("userId").getAsString();
        // user is already set here, so call() sends the new user's token and the family belongs to
        // that user.
        fid = call("POST", "family/v1/family", "{\"name\":\"我的家\"}").getAsJsonObject().get("id").getAsString();
        // These four values make the app start logged in as the new user, past the first-launch
        // path.
        SpConstant.INSTANCE.setFistLogin(false);
        SpConstant.INSTANCE.setToken(user.get("token").getAsString());
        SpConstant.INSTANCE.setUserID(uid);
        SpConstant.INSTANCE.setLogin(true);
        today = DAY.format(new Date());
    }

    /** A new account with n heart-rate entries that joins the user's family by invitation. */
    private void member(int n) {
        JsonObject m = register();
        String token = m.get("token").getAsString();
        // Entry i has heart_rate "8" + i and a time i + 1 minutes back, so n = 3 posts 80, 81 and
        // 82 at one, two and three minutes ago. The member's own token makes the records the
        // member's.
        for (int i = 0; i < n; i++)
            AppRun.api("POST", "jiankang/v1/data/manual/batch", token, "{\"heart_rate\":\"8" + i + "\",\"time\":\"" + AT.format(new Date(System.currentTimeMillis() - 60_000 * (i + 1))) + "\"}");
        // Both the owner's token and the member's go to AppRun.join, which adds the member to
        // family fid.
        AppRun.join(user.get("token").getAsString(), fid, m.get("userId").getAsString(), token);
    }

    /** Heart rate 70 now and 90 on the day before (or earlier today on a Monday); true when both fall in this week. */
    private boolean enterTwoDays() {
        session();
        Calendar c = Calendar.getInstance();
        // The 70 entry is timed one minute back and the 90 entry two minutes back.
        c.add(Calendar.MINUTE, -1);
        String now = AT.format(c.getTime());
        c.add(Calendar.MINUTE, -1);
        // Except on Monday, the 90 entry moves to the previous day, which is still in this week;
        // on Monday that day would be last week, so the entry stays today.
        if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_MONTH, -1);
        call("POST", "jiankang/v1/data/manual/batch", "{\"heart_rate\":\"90\",\"time\":\"" + AT.format(c.getTime()) + "\"}");
        call("POST", "jiankang/v1/data/manual/batch", "{\"heart_rate\":\"70\",\"time\":\"" + now + "\"}");
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // yyyy-MM-dd strings compare as text in date order, so this is false only when the 90
        // entry lands before this week's Monday.
        return DAY.format(c.getTime()).compareTo(DAY.format(monday.getTime())) >= 0;
    }

    /** An ECG test with heart rate hr on a device bound to the user's family, assigned to the user. */
    private void ecg(int hr) {
        // Same serial scheme as in the pager test.
        String sn = "X1D" + (100000 + PHONES.incrementAndGet() % 100000);
        call("POST", "g08/v1/bind/app", "{\"serialNumber\":\"" + sn + "\"}");
        call("POST", "device/v1/report", "{\"serialNumber\":\"" + sn + "\",\"status\":\"online\"}");
        // Bind, report online, then fetch bind status, the same steps the pager test uses to get a
        // usable device.
        call("GET", "g08/v1/bind/status?serialNumber=" + sn, null);
        // One recording with heart rate hr, 30 seconds long, with three samples.
        call("POST", "device/v1/ecg/" + sn, "{\"heartRate\":" + hr + ",\"seconds\":30,\"samples\":[0,1,0]}");
        // Assigning the recording to uid puts it in the user's ECG history.
        call("POST", "identify/v1/data/serial/" + sn + "/assign/user/" + uid, "{}");
    }

    private MainActivity launch() {
        app.launch();
        // follow() returns the screen that launch() started, expected to be MainActivity.
        return (MainActivity) app.follow();
    }

    private void pressure(Activity a, int sys, int dia) {
        // The row opens a dialog with two NumberPickers: the first takes systolic and the second
        // diastolic.
        a.findViewById(R.id.layou_xueya).performClick();
        android.app.Dialog d = AppRun.dialog();
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(sys);
        ((NumberPicker) d.findViewById(R.id.number_picker2)).setValue(dia);
        d.findViewById(R.id.tv_confirm).performClick();
        // Idling after confirm lets the choice be applied before the caller asserts.
        AppRun.idle();
    }

    /** The home tile titled title, or null. */
    private static View tile(MainActivity main, String title) {
        // get() throws when no JianKangMainFragment is attached, so tile() is called only after
        // the tab has been shown.
        View home = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JianKangMainFragment).findFirst().get().getView();
        RecyclerView outer = home.findViewById(R.id.rv_data);
        // Returns null while the outer list has no rows, so waitUntil can keep polling.
        if (outer.getChildCount() == 0) return null;
        // The first outer row holds the inner list of tiles, which are matched by their tv_name
        // text.
        RecyclerView tiles = outer.getChildAt(0).findViewById(R.id.rv_data);
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (title.equals(text(tiles.getChildAt(i), R.id.tv_name))) return tiles.getChildAt(i);
        return null;
    }

    private static View frag(FragmentActivity a, Class<? extends Fragment> cls) {
        // Finds the view of the first attached fragment of the class; get() throws when there is
        // none.
        return a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        // Counts the adapter's data rather than laid-out children, so no layout pass is needed.
        // Returns 0 while there is no adapter, or one that is not a BaseQuickAdapter, which keeps
        // waitUntil polling.
        return ad instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) ad).getData().size() : 0;
    }

    private JsonElement call(String method, String path, String json) {
        // Sends the current user's token, or none before session() has run.
        JsonObject r = AppRun.api(method, path, user == null ? null : user.get("token").getAsString(), json);
        // On failure the whole response becomes the assertion message.
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        return r.get("data");
    }
}
