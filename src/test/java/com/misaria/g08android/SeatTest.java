/*
 * Tests the seat temperature screen of an X1D with a SeatDevice that talks to the app through an
 * MQTT broker. loggedInWithSeat registers a user and a family over HTTP, binds the serial number
 * and stores the session in SpConstant. openFromDeviceList then launches the app and opens the
 * screen from the device list's temperature button. Changes made on the screen are checked in the
 * seat's reported heat state. With no broker reachable, the stored config must be shown with the
 * controls disabled.
 */
package com.misaria.g08android;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.en.libcommon.sp.SpConstant;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misaria.g08android.server.SeatDevice;
import com.misaria.g08android.ui.device.DeviceSetTemperatureActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C10: seat temperature of an X1D over MQTT, with the stored-config fallback. */
@RunWith(RobolectricTestRunner.class)
public class SeatTest {
    /**
     * Random serial per test instance, so each test binds a fresh device.
     */
    private final String sn = "X1D" + (100000 + new Random().nextInt(900000));

    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    @Test
    public void levelAndSwitchReachTheSeatAndComeBackAsItsState() throws Exception {
        AppRun app = new AppRun();
        SeatDevice seat = loggedInWithSeat("tcp://127.0.0.1:" + AppRun.broker());
        DeviceSetTemperatureActivity screen = openFromDeviceList(app);
        TextView status = screen.findViewById(R.id.tv_status);
        AppRun.waitUntil(() -> "加热已开启".equals(status.getText().toString()), 10000);
        // Lets the state that was just received finish updating the controls before the level is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar level = screen.findViewById(R.id.third_switch_seekBar);
        assertEquals(50, level.getProgress());

        level.setProgress(90);
        ((SeekBar.OnSeekBarChangeListener) level).onStopTrackingTouch(level);
        // Level 90 must reach the seat as a timer h of 3150.
        AppRun.waitUntil(() -> seat.heat().getAsJsonObject("timer").get("h").getAsInt() == 3150, 10000);
        assertEquals(3150, seat.heat().getAsJsonObject("timer").get("h").getAsInt());
        // The last packet the seat received must come from the app.
        assertEquals("app", seat.received.get(seat.received.size() - 1).getAsJsonObject("packet").get("src").getAsString());
        // a user's pause: the seat's echo of the level reaches the screen before the next change, which it would
        // otherwise set back
        Thread.sleep(500);
        AppRun.idle();

        // Turning heat off must reach the seat and hide the mode layout.
        screen.findViewById(R.id.switch_zw).performClick();
        AppRun.waitUntil(() -> "加热已关闭".equals(status.getText().toString())
                && !seat.heat().getAsJsonObject("timer").get("isOn").getAsBoolean(), 10000);
        assertFalse(seat.heat().getAsJsonObject("timer").get("isOn").getAsBoolean());
        assertEquals(View.GONE, screen.findViewById(R.id.layou_model).getVisibility());
        screen.finish();
        seat.stop();
    }

    @Test
    public void aSlotEnclosingAnEnabledSlotIsRefused() throws Exception {
        AppRun app = new AppRun();
        SeatDevice seat = loggedInWithSeat("tcp://127.0.0.1:" + AppRun.broker());
        DeviceSetTemperatureActivity screen = openFromDeviceList(app);
        Switch first = screen.findViewById(R.id.switch_time1), second = screen.findViewById(R.id.switch_time2);
        // Time slot controls appear only after the seat's state arrives.
        AppRun.waitUntil(() -> second.getVisibility() == View.VISIBLE, 10000);
        ((TextView) screen.findViewById(R.id.start_time2)).setText("09:00");
        ((TextView) screen.findViewById(R.id.stop_time2)).setText("10:00");
        second.performClick();
        AppRun.waitUntil(() -> seat.heat().getAsJsonObject("timer").getAsJsonArray("open").get(1).getAsJsonObject().get("isA").getAsBoolean(), 10000);
        // Same pause as above, so the seat's echo of slot 2 lands before slot 1 is edited.
        Thread.sleep(500);
        AppRun.idle();

        ((TextView) screen.findViewById(R.id.start_time1)).setText("08:00");
        ((TextView) screen.findViewById(R.id.stop_time1)).setText("12:00");
        // 08:00-12:00 encloses the enabled 09:00-10:00 slot, so the switch stays off and slot 2
        // stays on.
        first.performClick();
        AppRun.idle();
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        screen.finish();
        seat.stop();
    }

    @Test
    public void withNoBrokerTheStoredConfigIsShownReadOnly() throws Exception {
        AppRun app = new AppRun();
        SeatDevice seat = loggedInWithSeat(null);
        int dead;
        // Port 0 picks a free port; the socket closes with the try, so nothing listens there.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // The server hands out this port as the MQTT address, so the app's connection fails.
        AppRun.server().setMqtt("127.0.0.1", dead);
        try {
            DeviceSetTemperatureActivity screen = openFromDeviceList(app);
            View hint = screen.findViewById(R.id.tv_hint);
            assertTrue(AddDeviceTest.runFor(() -> hint.getVisibility() == View.VISIBLE, 60));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Switch heat = screen.findViewById(R.id.switch_zw);
            // The stored config still shows heat on at level 50, but the switch is disabled.
            assertTrue(heat.isChecked());
            assertFalse(heat.isEnabled());
            assertEquals(50, ((SeekBar) screen.findViewById(R.id.third_switch_seekBar)).getProgress());
            screen.finish();
        } finally {
            AppRun.broker();
            seat.stop();
        }
    }

    /** A user with a family and an X1D bound through the bind endpoints, the seat reporting; the app's session set. */
    private SeatDevice loggedInWithSeat(String brokerUri) throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        // Lenient JSON such as unquoted keys is accepted here; call reparses it into strict JSON
        // before sending.
        call("passport/v1/verifyCode", null, "{phone:" + phone + "}");
        JsonObject tok = call("passport/v1/user/register", null,
                "{phone:" + phone + ",authcode:'" + AppRun.server().lastCode(phone) + "',password:'a123456'}").getAsJsonObject("data");
        String token = tok.get("token").getAsString();
        String family = call("family/v1/family?name=home", token, "{}").getAsJsonObject("data").get("id").getAsString();
        // Binds the serial number to the new family; the bind status query below must report
        // success.
        call("g08/v1/bind/app", token, "{serialNumber:" + sn + ",familyId:'" + family + "'}");
        SeatDevice seat = new SeatDevice(AppRun.server().url(), brokerUri, sn);
        assertTrue(AppRun.api("GET", "g08/v1/bind/status?serialNumber=" + sn, token, null).toString().contains("success"));
        // Session values are written so the app opens logged in and past the first-login flow.
        SpConstant.INSTANCE.setFistLogin(false);
        SpConstant.INSTANCE.setToken(token);
        SpConstant.INSTANCE.setUserID(tok.get("userId").getAsString());
        SpConstant.INSTANCE.setLogin(true);
        return seat;
    }

    private static JsonObject call(String path, String token, String json) throws IOException {
        JsonObject r = AppRun.api("POST", path, token, JsonParser.parseString(json).toString());
        // Every call must succeed; the failure message carries the server's full answer.
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        return r;
    }

    /** From the launcher to the main screen's device list, then the row's temperature button. */
    private DeviceSetTemperatureActivity openFromDeviceList(AppRun app) {
        app.launch();
        app.follow();
        // The device list loads over the network, so this waits up to 10000 ms for the temperature
        // button.
        AppRun.waitUntil(() -> app.top.findViewById(R.id.tv_wendu_set) != null
                && app.top.findViewById(R.id.tv_wendu_set).getVisibility() == View.VISIBLE, 10000);
        View button = app.top.findViewById(R.id.tv_wendu_set);
        // If the button is missing, the message shows the current screen.
        assertNotNull(app.screen(), button);
        button.performClick();
        return (DeviceSetTemperatureActivity) app.follow();
    }
}
