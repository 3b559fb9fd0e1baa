/*
 * Shared constants for device screens: connection-state strings, keys for the bind and rebind
 * sources, the two BLE type codes, message link prefixes for each kind of device message, and
 * source tags. Screens compare against these exact values, so changing a value breaks matching.
 */
package com.misaria.g08android.commonkey;

public class DeviceKey {
    public static final String seated = "seated";

    public static final String offline = "offline";

    public static final String online = "online";

    //设备绑定来源
    public static final String bind_source = "bind_source";

    //重新绑定设备来源
    public static final String rebind_source = "rebind_source";

    //Open BLE 类型
    public static final int oble_type = 1;

    //BLE 类型
    public static final int ble_type = 0;

    /**
     * bluetooth_type and smartconfig_type are String names for two setup paths. They are separate
     * from the int codes oble_type (1) and ble_type (0) above.
     */
    public static final String bluetooth_type = "bluetooth_type";

    public static final String smartconfig_type = "smartconfig_type";

    /**
     * 设备消息的model
     */
    public static final String msg_model = "eaphonejiankang://device/model?serialNumber";

    /**
     * 设备消息的offline
     */
    public static final String msg_offline = "eaphonejiankang://device/offline?serialNumber";

    /**
     * 设备消息的服务
     */
    public static final String msg_service = "eaphonejiankang://jiankang/report?batchid";

    /**
     * 设备消息的周报
     */
    public static final String msg_weekly = "eaphonejiankang://jiankang/weekly-report";


    /**
     * 闲置修复的来源
     * sqrc_bluetooth_source：官网扫码进入
     */
    public static final String sqrc_bluetooth_source = "sqrc_bluetooth_source";
    /**
     * A second source value beside sqrc_bluetooth_source, which has no description of its own.
     */
    public static final String test_source = "test_source";

    /**
     * 来源
     */
    public static final String source_type = "source_type";
}
