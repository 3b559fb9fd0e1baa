/*
 * Keeps one app-wide Bluetooth LE session that finds a device, connects to it over GATT, and
 * either relays measurement notifications or sends Wi-Fi credentials to the device. A discovery
 * scan (getDeviceList) reports each accepted device to the scan listener. A connect call first
 * looks for an address saved under the serial number and otherwise scans until a matching device
 * appears. The GATT callback then discovers services, requests a 512-byte MTU, maps
 * characteristics by short key, enables notifications and marks the session connected. bindDevice
 * only works after that point: it fills write and read queues that a Timer drains, and the
 * device's Wi-Fi state replies decide success, retry or failure, with onColse ending the session.
 */
package com.misaria.g08android.utils.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.misaria.g08android.entity.GattCharaValue;
import com.misaria.g08android.utils.MyAndroidUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields are shared by caller threads, the scan and GATT callbacks and the Timer thread, and
 * only the instance field is volatile.
 */
public class BLEManager {

    private String TAG = "BLEManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BLEManager bleManager;
    /**
     * Holds the application context, so the singleton does not keep a caller's Activity alive.
     */
    private Context mContext;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Devices accepted during a discovery scan; null until the first one is accepted, cleared when
     * a new scan starts, and passed to onScanFinished.
     */
    private List<BluetoothDevice> mBluetoothDeviceList;
    private MyBluetoothGattCallback mGattCallback = null;
    private BluetoothGatt mBluetoothGatt = null;
    private GattConnector smGattConnector = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ScanCallback mScanCallback = null;
    private BleScanListener mBleScanListener = null;
    private BleBindResultListener mBleBindResultListener = null;
    private BleConnectResultListener mBleConnectResultListener = null;
    private BleCharacteristicChangeListener mBleCharacteristicChangeListener = null;
    /**
     * Short characteristic keys, compared against characters 4..8 of a characteristic's UUID
     * string; notifications on these three are passed unchanged to the characteristic change
     * listener.
     */
    public static final String UUID_TEST_DATA = "0802";
    public static final String UUID_TEST_DATA_NEW = "0812";
    public static final String UUID_TEST_RESULT = "0803";
    /**
     * Keys used only for the Wi-Fi exchange that setEphoneData queues and onUpdate interprets.
     */
    private final String EA_UUID_DEVICE_PERMISSION = "0103";
    private final String EA_UUID_WIFI_STATE = "0201";
    private final String EA_UUID_WIFI_SSID = "0202";
    private final String EA_UUID_WIFI_PASSWORD = "0204";
    private final String EA_UUID_WIFI_PASSWORD_RE = "0203";
    /**
     * Drained head first by the send timer; an entry is removed only after appWrite returns true,
     * so a write that fails is tried again on the next tick.
     */
    private LinkedList<GattCharaValue> mGattWriteQueue = null;
    private LinkedList<String> mGattReadQueue = null;
    /**
     * Counts retries after a failed Wi-Fi reply; reSend allows three before it reports an error.
     */
    private int reSendNum = 0;
    private final int maxSendNum = 3;
    /**
     * Counts reconnect attempts after an established link drops; with a limit of one, the second
     * drop ends the session.
     */
    private int reConnectNum = 0;
    private final int maxReConnectNum = 1;
    private Timer timer;
    /**
     * True for discovery, where scan results are listed and reported; false for connect mode,
     * where the first matching result is connected.
     */
    private boolean isScan = true;
    /**
     * Guards against a second startScan while one is running, and tells the scan timeout whether a
     * stop is still needed.
     */
    private boolean isScaning = false;
    /**
     * Read in onMtuChanged to choose which characteristics get notifications, so it must be set
     * before connecting.
     */
    private boolean isEcgMoudel = false;
    /**
     * Set only once the MTU change succeeds; a later connection failure leads to a reconnect when
     * it is true and to a connect error when it is false.
     */
    private boolean isConnect = false;
    /**
     * Set when the state write goes out; until then, Wi-Fi state notifications are dropped.
     */
    private boolean isSendConnet = false;
    /**
     * Zero means devices are matched by serial number and a permission digest is written first;
     * any other value matches by device name and uses the alternate password key.
     */
    private int connectType = 0;
    /**
     * Set when connect mode finds its device, so that stopping the scan does not report the device
     * as missing.
     */
    private boolean isDeviceExist = false;
    private String mSerial_number = null;
    private String mWifi_name = null;
    private String mWifi_password = null;
    /**
     * Decides whether a connection failure goes to the bind listener or to the connect listener.
     */
    private boolean isBind = false;
    /**
     * Found during service discovery when the device has the newer data characteristic;
     * openNewData acts only on it.
     */
    private boolean isNewDevice = false;

    private BLEManager(Context context) {
        mContext = context.getApplicationContext();
        innit();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static BLEManager getInstance(Context context) {
        if (bleManager == null) {
            synchronized (BLEManager.class) {
                if (bleManager == null) {
                    bleManager = new BLEManager(context);
                }
            }
        }
        return bleManager;
    }

    /**
     * Queues are created before the callbacks that use them; an adapter that is switched off is
     * only logged here, because each public entry point checks it again.
     */
    private void innit() {
        LogUtils.d(TAG, "innit");
        mGattWriteQueue = new LinkedList<>();
        mGattReadQueue = new LinkedList<>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initCallback();
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtils.e("蓝牙未打开");
        }
    }

    /**
     * Builds the notification dispatcher, hands it to the GATT callback, and builds the scan
     * callback that serves both discovery and connect mode.
     */
    private void initCallback() {
        LogUtils.d(TAG, "initCallback");
        smGattConnector = new GattConnector() {
            @Override
            public void onUpdate(String uuid, byte[] value) {
                // Keys other than the three measurement keys and the Wi-Fi state key are ignored.
                switch (uuid) {
                    case UUID_TEST_DATA:
                        if (mBleCharacteristicChangeListener != null) {
                            mBleCharacteristicChangeListener.onCharacteristicChanged(uuid, value);
                        }
                        break;
                    case UUID_TEST_RESULT:
                        if (mBleCharacteristicChangeListener != null) {
                            mBleCharacteristicChangeListener.onCharacteristicChanged(uuid, value);
                        }
                        break;
                    case UUID_TEST_DATA_NEW:
                        if (mBleCharacteristicChangeListener != null) {
                            mBleCharacteristicChangeListener.onCharacteristicChanged(uuid, value);
                        }
                        break;
                    case EA_UUID_WIFI_STATE:
                        if (value == null) {
                            LogUtils.e(TAG, "连接状态: value == null");
                            return;
                        }
                        // Decoded with the platform default charset and mapped to a code:
                        // "connected" gives 1, "disconnected" gives 0, "disconnected:410" gives 2,
                        // and any other text stays -1.
                        String temp = new String(value);
                        int status = -1;
                        LogUtils.e(TAG, "连接状态: " + temp);
                        switch (temp) {
                            case "connected":
                                status = 1;
                                break;
                            case "disconnected":
                                status = 0;
                                break;
                            case "disconnected:410":
                                status = 2;
                                break;
                        }
                        // A code of 0 retries under "400"; 1 reports success; 2 passes "410",
                        // which reSend treats as final without retrying.
                        switch (status) {
                            case 0:
                                reSend("400");
                                break;
                            case 1:
                                if (mBleBindResultListener != null) {
                                    mBleBindResultListener.bindSucceed();
                                }
                                // Success also ends the session, which clears every listener and
                                // closes GATT, so the bind listener hears nothing further.
                                onColse();
                                break;
                            case 2:
                                reSend("410");
                                break;
                            default:
                                // other "disconnected:<code>" replies carry the error code after the colon
                                if (temp.contains("disconnected:")) {
                                    // For "disconnected:500" the last colon sits at index 12, so
                                    // the code becomes "500"; text without the "disconnected:"
                                    // prefix is ignored.
                                    int start = temp.lastIndexOf(":");
                                    String code = temp.substring(start + 1);
                                    reSend(code);
                                }
                                break;
                        }
                        break;
                }
            }
        };
        mGattCallback = new MyBluetoothGattCallback(smGattConnector);
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                BluetoothDevice mDevice = result.getDevice();
                // Discovery mode: a device is recorded and reported only when
                // MyAndroidUtils.dataIsOK accepts it against the current list.
                if (isScan) {
                    if (MyAndroidUtils.dataIsOK(mDevice, mBluetoothDeviceList)) {
                        LogUtils.d(TAG, "onScanResult: " + mDevice.getName());
                        // Returning here, before the device is added, means results seen while no
                        // scan listener is set are not recorded.
                        if (mBleScanListener == null) {
                            LogUtils.e(TAG, "BleScanListener为空");
                            return;
                        }
                        if (mBluetoothDeviceList == null) {
                            mBluetoothDeviceList = new ArrayList<>();
                            mBluetoothDeviceList.add(mDevice);
                        } else {
                            mBluetoothDeviceList.add(mDevice);
                        }
                        mBleScanListener.onLeScan(mDevice);
                    }

                } else {
                    // Connect mode: type 0 matches by the stored serial number through
                    // MyAndroidUtils.deviceIsOK; other types match a fixed substring of the
                    // advertised name, and an unnamed device never matches.
                    boolean isOk = false;
                    if (connectType == 0) {
                        isOk = MyAndroidUtils.deviceIsOK(mDevice, mSerial_number);
                    } else {
                        if (mDevice.getName() != null) {
                            isOk = mDevice.getName().contains("xinxiangsui");
                        } else {
                            isOk = false;
                        }
                    }
                    if (isOk) {
                        // The flag is set before the scan stops, so scanLeDevice(false) does not
                        // raise the not-found error, and the scan is stopped before connecting.
                        isDeviceExist = true;
                        scanLeDevice(false);
                        connectBluetoothDevice(mDevice, mBleConnectResultListener);
                    }
                }
            }
        };

    }

    /**
     * Checks the same conditions as scanLeDevice, but here the failure reaches the newly set scan
     * listener even when a connect listener is also set.
     */
    public void getDeviceList(BleScanListener bleScanListener) {
        this.mBleScanListener = bleScanListener;
        isScan = true;
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtils.e(TAG, "蓝牙未打开");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            return;
        }
        if (lacksLocationPermission()) {
            LogUtils.e(TAG, "请打开定位权限--android.permission.ACCESS_FINE_LOCATION");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            return;
        }
        if (!MyAndroidUtils.isLocServiceEnable(mContext)) {
            LogUtils.e(TAG, "GPS未打开");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            return;
        }
        scanLeDevice(true);
    }

    /**
     * The parameters are stored before they are checked, so they stay even when a check fails. The
     * device must already be connected; if it is, send(false) builds the full write queue.
     */
    public void bindDevice(String serial_number, String wifi_name, String wifi_password, BleBindResultListener listener) {
        LogUtils.d(TAG, "bindDevice");
        mBleBindResultListener = listener;
        isScan = false;
        mSerial_number = serial_number;
        mWifi_name = wifi_name;
        mWifi_password = wifi_password;
        if (serial_number == null) {
            LogUtils.e(TAG, "serial_number null");
            if (mBleBindResultListener != null) {
                mBleBindResultListener.onBindStarted(false);
            }
            return;
        }
        if (TextUtils.isEmpty(wifi_name)) {
            LogUtils.e(TAG, "wifi_name null");
            if (mBleBindResultListener != null) {
                mBleBindResultListener.onBindStarted(false);
            }
            return;
        }
        if (TextUtils.isEmpty(wifi_password)) {
            LogUtils.e(TAG, "wifi_password null");
            if (mBleBindResultListener != null) {
                mBleBindResultListener.onBindStarted(false);
            }
            return;
        }
        if (listener == null) {
            LogUtils.e(TAG, "BleBindResultListener null");
            if (mBleBindResultListener != null) {
                mBleBindResultListener.onBindStarted(false);
            }
            return;
        }

        if (isConnect) {
            send(false);
        } else {
            mBleBindResultListener.binError("device not connet");
            LogUtils.e(TAG, "device not connet");
        }
    }

    /**
     * True when a non-empty address is stored in SPUtils under the raw serial number as its key.
     */
    public boolean deviceIsExist(String serial_number) {
        String address = SPUtils.getInstance().getString(serial_number);
        return !TextUtils.isEmpty(address);
    }

    /**
     * Uses the serial number and connect listener left by an earlier call; without a stored
     * address, it scans in connect mode.
     */
    public void connectBluetoothDevice() {
        isScan = false;
        String address = SPUtils.getInstance().getString(mSerial_number);
        if (TextUtils.isEmpty(address)) {
            scanLeDevice(true);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                LogUtils.e(TAG, "蓝牙未打开");
                if (mBleConnectResultListener != null) {
                    mBleConnectResultListener.onConnectStarted(false);
                    return;
                }
            }
            // Builds a device object from the stored address, so no scan is needed.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            connectBluetoothDevice(device, mBleConnectResultListener);
        }
    }

    /**
     * Connects with a stored address when one exists; otherwise it scans in connect mode, and the
     * scan callback connects to the first match.
     */
    public void connectBluetoothDevice(String serial_number, BleConnectResultListener listener) {
        mBleConnectResultListener = listener;
        mSerial_number = serial_number;
        isScan = false;
        String address = SPUtils.getInstance().getString(serial_number);
        if (TextUtils.isEmpty(address)) {
            scanLeDevice(true);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                LogUtils.e(TAG, "蓝牙未打开");
                if (mBleConnectResultListener != null) {
                    mBleConnectResultListener.onConnectStarted(false);
                }
                return;
            }
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            connectBluetoothDevice(device, listener);
        }
    }

    /**
     * Resets isNewDevice so that service discovery sets it again for this device;
     * onConnectStarted(true) is reported before connectGatt, and the outcome arrives later in
     * MyBluetoothGattCallback.
     */
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice, BleConnectResultListener listener) {
        isNewDevice = false;
        mBluetoothDevice = bluetoothDevice;
        mBleConnectResultListener = listener;
        if (bluetoothDevice == null) {
            LogUtils.e(TAG, "bond device null");
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onConnectStarted(false);
            }
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtils.e(TAG, "蓝牙未打开");
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onConnectStarted(false);
            }
            return;
        }

        String device_name = bluetoothDevice.getName();
        LogUtils.d(TAG, "ble正在连接:device_name=" + device_name);
        // A serial number taken from the advertised name replaces the stored one, and its address
        // is saved only the first time that number is seen.
        if (device_name != null) {
            String serial_number = MyAndroidUtils.getSerialNumber(device_name);
            if (serial_number != null) {
                mSerial_number = serial_number;
                // remember the device address for this serial number
                if (!deviceIsExist(serial_number)) {
                    SPUtils.getInstance().put(mSerial_number, bluetoothDevice.getAddress());
                }
            }

        }
        if (mBleConnectResultListener != null) {
            mBleConnectResultListener.onConnectStarted(true);
        }
        // The overload with a transport argument exists from API 23, and it forces LE on dual-mode
        // devices; autoConnect is false, so this is a single direct attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * Discovery and connect scans both stop here unless fine location has been granted.
     */
    private boolean lacksLocationPermission() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Failures are reported to both the scan listener and the connect listener, because connect
     * mode reaches this method too.
     */
    private void scanLeDevice(final Boolean enable) {
        LogUtils.d(TAG, "scanLeDevice()--------" + enable);
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtils.e(TAG, "蓝牙未打开");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onScanStarted(false);
            }
            return;
        }
        if (lacksLocationPermission()) {
            LogUtils.e(TAG, "请打开定位权限--android.permission.ACCESS_FINE_LOCATION");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onScanStarted(false);
            }
            return;
        }
        if (!MyAndroidUtils.isLocServiceEnable(mContext)) {
            LogUtils.e(TAG, "GPS未打开");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onScanStarted(false);
            }
            return;
        }

        if (mScanCallback == null) {
            LogUtils.e(TAG, "mScanCallback null");
            if (mBleScanListener != null) {
                mBleScanListener.onScanStarted(false);
            }
            if (mBleConnectResultListener != null) {
                mBleConnectResultListener.onScanStarted(false);
            }
            return;
        }
        if (enable) {
            // stop the scan after 10 seconds if it is still running
            new Handler().postDelayed(() -> {
                if (isScaning) {
                    scanLeDevice(false);
                }
            }, 10000);
            // A second start while one scan is running reports failure only to the scan listener,
            // and the running scan goes on.
            if (isScaning) {
                LogUtils.e(TAG, "正在扫描设备中...，请稍后再获取设备列表");
                if (mBleScanListener != null) {
                    mBleScanListener.onScanStarted(false);
                }
            } else {
                isScaning = true;
                // Clearing the list first means onScanFinished receives only this scan's devices.
                if (mBluetoothDeviceList != null) {
                    mBluetoothDeviceList.clear();
                }
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
                if (mBleScanListener != null) {
                    mBleScanListener.onScanStarted(true);
                }
                if (mBleConnectResultListener != null) {
                    mBleConnectResultListener.onScanStarted(true);
                }
            }
        } else {
            // The list may still be null if nothing was accepted; a not-found error is raised only
            // in connect mode when no device matched.
            isScaning = false;
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            if (mBleScanListener != null) {
                mBleScanListener.onScanFinished(mBluetoothDeviceList);
            }
            if (!isScan && !isDeviceExist) {
                if (mBleConnectResultListener != null) {
                    LogUtils.e(TAG, "未搜索到设备：" + mSerial_number);
                    mBleConnectResultListener.onConnectError("未搜索到设备：" + mSerial_number);
                }
            }
        }
    }

    /**
     * Drives connection setup in order: connection state, then discoverServices, then requestMtu,
     * then onMtuChanged, which subscribes and marks the session connected; notifications and reads
     * then go through the GattConnector.
     */
    public class MyBluetoothGattCallback extends BluetoothGattCallback {

        private GattConnector smGattConnector;

        MyBluetoothGattCallback(GattConnector smGattConnector) {
            this.smGattConnector = smGattConnector;
        }

        /**
         * Maps each short key to its characteristic; if a key appears in more than one service,
         * the last one seen wins.
         */
        private HashMap<String, BluetoothGattCharacteristic> characteristicMap = new HashMap<>();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 2 is BluetoothProfile.STATE_CONNECTED; a successful status with any other state
                // is ignored.
                if (newState == 2) {
                    LogUtils.d(TAG, "连接设备成功，正在发现服务...");
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.discoverServices();
                    }
                }
            } else {
                // If the link was established, it is closed and retried once through the same
                // callback object; a second failure resets the counters and reports onDisConnect.
                // If it was never established, the failure goes to the bind or connect listener
                // according to isBind.
                if (isConnect) {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }
                    if (reConnectNum < maxReConnectNum) {
                        LogUtils.e(TAG, "设备断开连接,开始重连..." + reConnectNum);
                        if (mBleConnectResultListener != null) {
                            mBleConnectResultListener.onReConneting();
                        }
                        reConnectNum++;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                        } else {
                            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
                        }
                    } else {
                        LogUtils.e(TAG, "设备断开连接");
                        isConnect = false;
                        reConnectNum = 0;
                        reSendNum = 0;
                        if (mBleConnectResultListener != null) {
                            mBleConnectResultListener.onDisConnect();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "连接设备失败-------isBind=" + isBind);
                    reSendNum = 0;
                    if (isBind) {
                        if (mBleBindResultListener != null) {
                            mBleBindResultListener.binError("连接设备失败");
                        }
                    } else {
                        if (mBleConnectResultListener != null) {
                            mBleConnectResultListener.onConnectError("连接设备失败");
                        }
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d(TAG, "发现服务,requestMtu()...");
                // Only a successful MTU change goes on to subscribe and mark the session
                // connected; a failed request leaves isConnect false.
                gatt.requestMtu(512);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d(TAG, "requestMtu成功");
                if (mBluetoothGatt != null && smGattConnector != null) {
                    List<BluetoothGattService> services = mBluetoothGatt.getServices();
                    if (services != null) {
                        Iterator serviceIterator = services.iterator();
                        BluetoothGattCharacteristic characteristic = null;
                        while (serviceIterator.hasNext()) {
                            BluetoothGattService service = (BluetoothGattService) serviceIterator.next();
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            Iterator characteristicIterator = characteristics.iterator();

                            while (characteristicIterator.hasNext()) {
                                BluetoothGattCharacteristic character = (BluetoothGattCharacteristic) characteristicIterator.next();
                                // short uuid: characters 4..8 of the full uuid string
                                String key = character.getUuid().toString().substring(4, 8);
                                characteristicMap.put(key, character);
                                // In ECG mode, all three measurement characteristics get
                                // notifications; otherwise only the Wi-Fi state characteristic
                                // does.
                                if (isEcgMoudel) {
                                    if (key.equals(UUID_TEST_DATA) || key.equals(UUID_TEST_RESULT) || key.equals(UUID_TEST_DATA_NEW)) {
                                        if (key.equals(UUID_TEST_DATA_NEW)) {
                                            isNewDevice = true;
                                        }
                                        characteristic = character;
                                    }
                                } else {
                                    if (key.equals(EA_UUID_WIFI_STATE)) {
                                        characteristic = character;
                                    }
                                }
                                if (characteristic != null) {
                                    // Enabling notifications locally is not enough: the device
                                    // starts sending only after ENABLE_NOTIFICATION_VALUE is
                                    // written to the standard Client Characteristic Configuration
                                    // descriptor (0x2902).
                                    if (mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                        if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                            mBluetoothGatt.writeDescriptor(descriptor);
                                        }
                                    }
                                    // Reset so that each matching characteristic is subscribed
                                    // once and later ones do not reuse it.
                                    characteristic = null;
                                }
                            }
                        }
                        // The GattConnector gets the full key map, which appWrite and appRead
                        // later address by short key.
                        if (this.smGattConnector != null) {
                            this.smGattConnector.drvConnect(mBluetoothGatt, characteristicMap);
                        }
                    }
                    LogUtils.d(TAG, mSerial_number + "设备连接成功");
                    reConnectNum = 0;
                    isConnect = true;
                    // The newer data stream is opened only when a connect listener is set.
                    if (mBleConnectResultListener != null) {
                        mBleConnectResultListener.onConnectSucceed();
                        LogUtils.d(TAG, "openNewData()");
                        openNewData();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // 0 is BluetoothGatt.GATT_SUCCESS; failed reads are dropped without notice.
            if (status == 0) {
                String key = characteristic.getUuid().toString().substring(4, 8);
                this.smGattConnector.onUpdate(key, characteristic.getValue());
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String key = characteristic.getUuid().toString().substring(4, 8);
            // wifi state changes are only forwarded once the connect command has been written
            if (key.equals(EA_UUID_WIFI_STATE)) {
                if (isSendConnet) {
                    this.smGattConnector.onUpdate(key, characteristic.getValue());
                }
            } else {
                this.smGattConnector.onUpdate(key, characteristic.getValue());
            }
        }
    }

    /**
     * Needs a connected session. Any previous timer is cancelled, so at most one drain loop runs;
     * the new one ticks 500 ms after scheduling and then every 1000 ms on the Timer thread,
     * handling at most one write and one read per tick until onColse cancels it.
     */
    private void send(boolean isReSend) {
        if (!isConnect) {
            LogUtils.e(TAG, "ble未连接，发送配网请求失败");
            return;
        }
        LogUtils.d(TAG, "send------开始配网");
        setEphoneData(mSerial_number, mWifi_name, mWifi_password, isReSend);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // work off the write and read queues one entry per tick
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (smGattConnector != null && mGattWriteQueue != null && mGattWriteQueue.size() > 0
                        && smGattConnector.appWrite(mGattWriteQueue.get(0).getUuid(), mGattWriteQueue.get(0).getValue())) {
                    LogUtils.d(TAG, "appWrite true");
                    // Once the state write is accepted, Wi-Fi state notifications are passed to
                    // onUpdate.
                    if (mGattWriteQueue.get(0).getUuid().equals(EA_UUID_WIFI_STATE)) {
                        LogUtils.d(TAG, "isSendConnet = true");
                        isSendConnet = true;
                    }
                    mGattWriteQueue.remove(0);
                }
                if (smGattConnector != null && mGattReadQueue != null && mGattReadQueue.size() > 0
                        && smGattConnector.appRead(mGattReadQueue.get(0))) {
                    LogUtils.d(TAG, "appRead true");
                    mGattReadQueue.remove(0);
                }
            }
        }, 500, 1000);
    }

    /**
     * The read queue is always reset to the permission and state reads. A first send rebuilds the
     * write queue: type 0 gives four writes, namely an MD5 digest of "permission.app." plus the
     * serial, the SSID, the password and "connect"; other types give three writes, the SSID, the
     * password under the alternate key and "connect".
     */
    private void setEphoneData(String serial_number, String wifi_name, String wifi_password, boolean isReSend) {
        LogUtils.d(TAG, "---setEphoneData------serial_number=" + serial_number + "-----wifi_name=" + wifi_name + "------wifi_password=***");
        mGattReadQueue.clear();
        // A resend keeps whatever is still in the write queue; once every write has gone through,
        // it queues only the two reads again.
        if (!isReSend) {
            mGattWriteQueue.clear();
            if (connectType == 0) {
                // For serial "A1", the digest input is "permission.app.A1", and the 16-byte MD5
                // result is written as is.
                StringBuilder keyCode = new StringBuilder();
                keyCode.append("permission.app.");
                keyCode.append(serial_number);
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                byte[] result = digest.digest(keyCode.toString().getBytes());
                mGattWriteQueue.add(new GattCharaValue(EA_UUID_DEVICE_PERMISSION, result));
                mGattWriteQueue.add(new GattCharaValue(EA_UUID_WIFI_SSID, wifi_name.getBytes()));
                mGattWriteQueue.add(new GattCharaValue(EA_UUID_WIFI_PASSWORD, wifi_password.getBytes()));
            } else {
                mGattWriteQueue.add(new GattCharaValue(EA_UUID_WIFI_SSID, wifi_name.getBytes()));
                mGattWriteQueue.add(new GattCharaValue(EA_UUID_WIFI_PASSWORD_RE, wifi_password.getBytes()));
            }
            mGattWriteQueue.add(new GattCharaValue(EA_UUID_WIFI_STATE, "connect".getBytes()));

        }
        mGattReadQueue.add(EA_UUID_DEVICE_PERMISSION);
        mGattReadQueue.add(EA_UUID_WIFI_STATE);

    }

    /**
     * Writes "All" to the newer data characteristic at once on the callback thread, with a single
     * attempt; the write queue is cleared first so that this entry is at its head.
     */
    private void openNewData() {
        LogUtils.d(TAG, "openNewData（）， isNewDevice=" + isNewDevice);
        if (isNewDevice) {
            mGattWriteQueue.clear();
            mGattWriteQueue.add(new GattCharaValue(UUID_TEST_DATA_NEW, "All".getBytes()));
            if (smGattConnector != null) {
                if (mGattWriteQueue != null && mGattWriteQueue.size() > 0
                        && smGattConnector.appWrite(mGattWriteQueue.get(0).getUuid(), mGattWriteQueue.get(0).getValue())) {
                    LogUtils.d(TAG, "appWrite true");
                    if (mGattWriteQueue.get(0).getUuid().equals(UUID_TEST_DATA_NEW)) {
                        LogUtils.d(TAG, "isSendNewData");
                    }
                    mGattWriteQueue.remove(0);
                }
            }
        }
    }

    /**
     * Runs on the GATT callback thread from onUpdate. Code "410" fails at once; other codes retry
     * while reSendNum is 0, 1 or 2, so the fourth failing reply reports binError and closes the
     * session.
     */
    private void reSend(String code) {
        LogUtils.e(TAG, "reSend（），code=" + code + "，reSendNum=" + reSendNum);
        if (code.equals("410")) {
            LogUtils.e(TAG, "wifi密码错误,配网失败,错误码：" + code);
            mBleBindResultListener.binError("错误码：" + code);
            onColse();
            return;
        }
        if (reSendNum < maxSendNum) {
            reSendNum++;
            send(true);
        } else {
            LogUtils.e(TAG, "配网失败,错误码：" + code);
            mBleBindResultListener.binError("错误码：" + code);
            reSendNum = 0;
            onColse();
        }
    }

    /**
     * Ends the session: the timer stops, GATT is disconnected and closed, and every listener is
     * dropped, so callers must set listeners again before the next scan, connect or bind.
     */
    public void onColse() {
        isConnect = false;
        isSendConnet = false;
        reSendNum = 0;
        if (timer != null) {
            timer.cancel();
        }
        mBleScanListener = null;
        mBleBindResultListener = null;
        mBleConnectResultListener = null;
        mBleCharacteristicChangeListener = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    public void setmBleBindResultListener(BleBindResultListener mBleBindResultListener) {
        this.mBleBindResultListener = mBleBindResultListener;
    }


    public void setmBleCharacteristicChangeListener(BleCharacteristicChangeListener mBleCharacteristicChangeListener) {
        this.mBleCharacteristicChangeListener = mBleCharacteristicChangeListener;
    }

    /**
     * Read during connect-mode matching and when the Wi-Fi write queue is built, so set it before
     * either one.
     */
    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setEcgMoudel(boolean ecgMoudel) {
        isEcgMoudel = ecgMoudel;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * Decides which listener hears a failure to establish a connection.
     */
    public void setBind(boolean bind) {
        isBind = bind;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    /**
     * Overwritten when a device is connected and again during service discovery, so a value set
     * here lasts only until then.
     */
    public void setNewDevice(boolean newDevice) {
        isNewDevice = newDevice;
    }
}
