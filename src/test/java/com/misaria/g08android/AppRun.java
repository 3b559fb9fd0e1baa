package com.misaria.g08android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.misaria.g08android.server.ApiServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host would under Robolectric: launches the launcher activity, follows the activities each
 * screen starts, and prints the screen on top.
 */
public class AppRun {
    private static ApiServer server;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static io.moquette.broker.Server broker;
    private static int brokerPort;
    public Activity top;

    /**
     * A fresh app state: the preferences the app keeps through SPUtils are cleared (its instance outlives a test's
     * Application), and the app's API points at the backend stand-in, one per JVM since the app builds its Retrofit
     * client once. The device's clock is set to +08:00, the zone of the server's times, as on the phones the app is for.
     */
    public AppRun() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+08:00"));
        server();
        closeAll();
        SPUtils.getInstance().clear();
    }

    /**
     * Pauses and destroys the screens an earlier run left open, so that their polling timers (which outlive a test)
     * stop asking the server with this run's session.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app or the test
            }
        }
        opened.clear();
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer();
                server.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", server.url());
        }
        return server;
    }

    /**
     * Calls the backend stand-in directly, for a test's set-up and checks: json is the body (none when null), token
     * goes in as the bearer; returns the envelope {success, message, errcode, data}.
     */
    public static JsonObject api(String method, String path, String token, String json) {
        RequestBody body = json != null ? RequestBody.create(MediaType.parse("application/json"), json)
                : method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(null, new byte[0]);
        Request.Builder request = new Request.Builder().url(server().url() + path).method(method, body);
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An MQTT broker (Moquette) on 127.0.0.1, one per JVM; the backend stand-in hands out its address. */
    public static synchronized int broker() {
        if (broker == null) {
            try {
                java.util.Properties p = new java.util.Properties();
                p.setProperty("host", "127.0.0.1");
                try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                    brokerPort = free.getLocalPort();   // this Moquette reports port 0 when asked to pick one
                }
                p.setProperty("port", String.valueOf(brokerPort));
                p.setProperty("allow_anonymous", "true");
                broker = new io.moquette.broker.Server();
                broker.startServer(p);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server().setMqtt("127.0.0.1", brokerPort);
        return brokerPort;
    }

    /**
     * The download service FileDownloader binds to, as the system would bind it. FileDownloader stays bound to the
     * service of an earlier test, and a second service would take the news of its downloads: then none is made.
     */
    public static void downloadService() {
        if (com.liulishuo.filedownloader.FileDownloader.getImpl().isServiceConnected()) return;
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        FileDownloadService s = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, FileDownloadService.SeparateProcessService.class),
                s.onBind(new Intent(ctx, FileDownloadService.SeparateProcessService.class)));
    }

    /** Creates and shows the activity that the launcher intent names. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return open(main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
    }

    /** Creates and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            opened.add(controller);
            top = controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
        return top;
    }

    /** Opens the activity the top screen started last, if any; returns null when it started none. */
    public Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && top != null) next = shadowOf(top).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** Runs the main looper until nothing is queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds (network answers arrive on it) or three times timeoutMs has passed: the
     * timeouts were measured on a 4-core machine, CI's may have 2.
     */
    public static void waitUntil(java.util.function.BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a showing dialog that holds the view id (not a loading dialog before it) and returns it, or null. */
    public static Dialog dialogWith(int id) {
        waitUntil(() -> dialog() != null && dialog().findViewById(id) != null, 5000);
        return dialog();
    }

    /** The member joins family fid by the owner's invitation, agreed through the link of the invitation message. */
    public static void join(String ownerToken, String fid, String memberId, String memberToken) {
        api("POST", "family/v1/family/" + fid + "/member/" + memberId + "/invitation", ownerToken, null);
        String url = api("GET", "common/v1/user/message/level/2/type/chengyuanxiaoxi", memberToken, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("url").getAsString();
        api("POST", "family/v1/invitation/" + url.substring(url.lastIndexOf('=') + 1) + "/agree", memberToken, null);
    }

    /** The screen on top: activity, then each view with an id or a text, and the dialog showing. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + (top == null ? "(none)" : top.getClass().getName()
                + (top.isFinishing() ? " (finishing)" : "")) + "\n");
        if (top != null) dump(top.getWindow().getDecorView(), 1, out);
        Dialog d = dialog();
        if (d != null) {
            out.append("== dialog ").append(d.getClass().getName()).append("\n");
            dump(d.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text.replace("\n", " ")).append("\"");
            out.append("\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
