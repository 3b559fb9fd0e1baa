/*
 * Static helpers used across the app for network checks, avatar URLs, NumberPicker styling by
 * reflection, view snapshots, file and resource URIs, location and process queries, Bluetooth
 * device-name checks and reading an HTTP redirect target. The methods are independent and share no
 * state. The only internal call chain is isMainProcess relying on getCurrentProcessName, and
 * getSerialNumber relying on getStrCount. Several methods return null instead of throwing when
 * their input is null or a lookup fails, so callers must check the result.
 */
package com.misaria.g08android.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.NumberPicker;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.xx.baseuilibrary.util.MyToastUitils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MyAndroidUtils {

    /**
     * Returns NetworkUtils' connectivity state and, when offline, also shows a toast with a null
     * context, so callers can simply return on false without their own message.
     */
    public static boolean isNetConnet() {
        if (NetworkUtils.isConnected()) {
            return true;
        }
        MyToastUitils.show(null, "当前网络不可用", 2);
        return false;
    }

    /**
     * Debug builds point at the test server and release builds at the production server; a null id
     * yields null rather than a URL containing "null".
     */
    public static String getImagePath(String userID) {
        if (userID == null) {
            return null;
        }

        if (AppUtils.isAppDebug()) {
            return "http://test.admin.example/api/passport/v1/user/" + userID + "/avatar";
        } else {
            return "https://api.example/passport/v1/user/" + userID + "/avatar";
        }
    }

    /**
     * Writes a ColorDrawable into NumberPicker's private divider field by reflection; if no field
     * with that name exists, nothing changes, and reflection errors are only printed.
     */
    public static void setNumberPickerDividerColor(NumberPicker mTypeNum) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    Drawable colorDrawable = new ColorDrawable(Color.parseColor("#E5E8DB"));
                    pf.set(mTypeNum, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Sets the private divider-height field by reflection to 0.1f; if the field's type cannot
     * accept a float, the IllegalArgumentException is caught and printed and the picker is left
     * unchanged.
     */
    public static void setNumberPickerDividerHeight(NumberPicker mTypeNum) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(mTypeNum, 0.1f);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public static Bitmap getViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = null;

        //启用DrawingCache并创建位图
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        //测量view尺寸
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, widthMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A zero width or height would make createBitmap throw, so such views return null.
        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {

            try {
                bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // Returns null when memory for the ARGB_8888 bitmap (4 bytes per pixel) can't be
                // allocated.
                return bitmap;
            }
            Canvas c = new Canvas(bitmap);
            Paint paint = new Paint();
            c.drawBitmap(bitmap, 0, bitmap.getHeight(), paint);
            view.draw(c);

        }

        return bitmap;

    }


    public static Uri getUriFromFile(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.misaria.g08android.FileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    public static boolean isLocServiceEnable(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        boolean isGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //是否为GPS位置控制器
        boolean isNetWork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //是否为网络位置控制器
        // Any one enabled provider counts as available: GPS off but network location on still
        // returns true.
        if (isGps || isNetWork) {
            return true;
        }
        return false;
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when no entry matches.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static String drawableToUrl(Context context, int drawableId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + resources.getResourcePackageName(drawableId)
                + "/" + resources.getResourceTypeName(drawableId)
                + "/" + resources.getResourceEntryName(drawableId)).toString();
    }

    /**
     * Cuts a fixed-length prefix and the last dot-suffix from the name. With two dots,
     * "ABCDE-123.45.6" gives substring(6, 12) = "123.45"; with three dots the cut starts at index
     * 9 and ends at the last dot; with any other count everything from index 9 to the end is kept.
     */
    public static String getSerialNumber(String deviceName) {
        if (deviceName == null) {
            return null;
        }
        String serialName;
//        当含有两个'.'时
        if (getStrCount(deviceName) == 2) {
            serialName = deviceName.substring(6, deviceName.lastIndexOf("."));
            return serialName;
        } else if (getStrCount(deviceName) == 3) {
            serialName = deviceName.substring(9, deviceName.lastIndexOf("."));
        } else {
            serialName = deviceName.substring(9);
        }
        return serialName;
    }

    /**
     * 统计字符串中'.'的出现次数
     */
    private static int getStrCount(String str) {
        int count = 0;
//        获取'.'所在字符串的位置
        for (int i = 0; i < str.length(); i++) {
            // Compares one-character substrings, so the count covers every '.' in the string, e.g.
            // "a.b.c" gives 2.
            if (str.substring(i, i + 1).equals(".")) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断设备名称是否正确
     */
    public static boolean dataIsOK(BluetoothDevice bluetoothDevice, List<BluetoothDevice> deviceList) {
        if (bluetoothDevice.getName() == null) {
            return false;
        }
        if (!bluetoothDevice.getName().contains("EPCU3.")) {
            return false;
        }
        if (deviceList == null || deviceList.isEmpty()) {
            return true;
        }
        boolean isDoNotHave = true;
        for (BluetoothDevice bt : deviceList) {
            if (bt.getName().equals(bluetoothDevice.getName())) {
                isDoNotHave = false;
                break;
            }
        }
        if (isDoNotHave) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断设备名称是否正确
     */
    public static boolean deviceIsOK(BluetoothDevice device, String number) {
        // A null name is rejected before contains() so unnamed devices never match; any substring
        // match of number counts, e.g. "12" matches a name containing "X123".
        if (device.getName() == null) {
            return false;
        } else if (device.getName().contains(number)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查当前线程是否为主线程，Looper的myLooper()和getMainLooper()是否相等，若不等则为子线程。
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 是否为主进程
     */
    public static boolean isMainProcess() {
        // Because getCurrentProcessName falls back to the same package name when reading fails,
        // this returns true in that case.
        return "com.misaria.g08android".equals(getCurrentProcessName());
    }

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName() {
        try {
            // /proc/<pid>/cmdline holds the NUL-separated command line, whose first part is the
            // process name.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // trim() removes trailing NUL padding, since it strips every character up to U+0020.
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return "com.misaria.g08android";
        }
    }

    /**
     * Opens a connection with redirects disabled, so the Location header of the first response is
     * the redirect target itself; returns null if there is no such header or an IOException
     * occurs.
     */
    public static String getRedirectUrl(String path) {
        String newPath = null;
        LogUtils.e(path);
        try {
            URL url = new URL(path);
            HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
            // Network I/O here is synchronous, so this must run off the main thread or Android
            // throws NetworkOnMainThreadException.
            openConnection.setInstanceFollowRedirects(false); // 此处换成true 自动跳转，直接就是最后的地址了
            // 设置请求超时时间
            openConnection.setConnectTimeout(5 * 1000);
            // 默认为get方式请求
            newPath = openConnection.getHeaderField("Location");
            // 断开
            openConnection.disconnect();
            LogUtils.e(newPath);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return newPath;
    }
}
