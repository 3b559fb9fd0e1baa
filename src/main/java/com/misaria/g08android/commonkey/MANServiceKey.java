/*
 * Names for usage-tracking events, sent as strings. The leading number groups events by screen or
 * flow step. The suffix marks the kind of event: view for a page visit, click for a tap, time for
 * a duration in seconds, and success or failed for an outcome. The values are what the tracking
 * backend records, so renaming one splits its history into two names.
 */
package com.misaria.g08android.commonkey;

public class MANServiceKey {



    /**
     * 新的打点
     */
    //=============添加X1设备 ======================
    // X1D
    public static final String A1 = "1_report_view";//1. X1D报告查看页面
    public static final String A2 = "1_xd_report_click";//2. X1D报告检测报告页面 ‘分享给医生‘点击
    public static final String A3 = "1_feedback_yes_click";//3. X1D报告检测反馈页面 点击有异常点击
    public static final String A4 = "1_feedback_no_click";//4. X1D报告检测反馈页面 点击无异常点击

    //X1R
    public static final String B1 = "2_add_device_button_click";//1. 添加设备点击
    public static final String B2 = "2_my_record_view";//2. 我的记录
    public static final String B3 = "2_no_feedback_view";//3. 反馈无异常弹框
    public static final String B4 = "2_my_device_view";//4. 我的设备
    public static final String B5 = "2_no_feedback_click";//5. 反馈无异常点击

    /**
     * C1 to C6 follow the X1R add flow in order: scan the code, choose a family member, configure
     * Wi-Fi, change Wi-Fi, show the password, then the result of the network setup.
     */
    public static final String C1 = "3_scanning_code_view";// 1. X1R扫码
    public static final String C2 = "4_select_device_family_view";//2. X1R选择家庭成员
    public static final String C3 = "5_config_wifi_view";// 3. 配置WiFi
    public static final String C4 = "5_change_wifi_click";// 4. 更换wifi
    public static final String C5 = "5_show_wifi_password_click";//5. 显示wifi密码
    public static final String C6 = "6_enter_networke_view";//6. 初始化连接网络成功失败次数

    /**
     * 绑定点击繁琐类型
     */
    public static final String C7 = "7-SmartConfig-binding-view";//1. 电子机员件绑定
    /**
     * C7–C10 cover SmartConfig, C11–C14 cover BLE and C19–C22 cover Open BLE. Each set has the
     * same four events, so a new binding method needs its own view, time, success and failed
     * names.
     */
    public static final String C8 = "7-SmartConfig-binding-time";//2. 电子机员件绑定时长(s)
    public static final String C9 = "8-SmartConfig-binding-success-view";//3. 电子机员件绑定成功
    public static final String C10 = "9-SmartConfig-binding-failed-view";//4. 电子机员件绑定失败


    public static final String C11 = "7-Ble-binding-view";//1. BLE绑定
    public static final String C12 = "7-Ble-binding-time";//2. BLE绑定时长(s)
    public static final String C13 = "8-Ble-binding-success-view";//3. BLE绑定成功
    public static final String C14 = "9-Ble-binding-failed-view";//4. BLE绑定失败

    public static final String C19 = "7-Oble-binding-view";//1. Open BLE 绑定
    public static final String C20 = "7-Oble-binding-time";//2. Open BLE 绑定时长(s)
    public static final String C21 = "8-Oble-binding-success-view";//3. Open BLE 绑定成功
    public static final String C22 = "9-Oble-binding-failed-view";//4. Open BLE 绑定失败


    /**
     * D4 and D6 are durations in seconds, unlike the view and click names around them.
     */
    public static final String D1 = "10-Bluetooth scan-view";//1. 蓝牙扫描
    public static final String D2 = "10-Not-found-click";//2. 未找到设备
    public static final String D3 = "10-device-click";//3. 设备
    public static final String D4 = "10-search-time";//4. 搜索设备时间(s)

    public static final String D5 = "11-Connect-view";//1. 配网
    public static final String D6 = "11-time";//2. 配网时间(s)

    public static final String D7 = "12-connetct_ok";//1. 配网成功
    public static final String D8 = "12-connetct_no";//2. 配网失败


    /**
     * 主页指定区域点击
     */
    public static final String E1 = "12-view";//1. 主页指定区域打点
    /**
     * E1 and E2 share the "12-" prefix with D7 and D8, so reports must key on the full name rather
     * than the number.
     */
    public static final String E2 = "12-time";//2. 主页打开时长(s)
    public static final String E3 = "12-Ecg-click";//3. 打开测量页面的人数

    /**
     * F1 to F9 record visits to the "me" page and each entry tapped on it.
     */
    public static final String F1 = "13-view";//1. 我页面访问
    public static final String F2 = "13-information-click";//2. 我的信息
    public static final String F3 = "13-message-click";//3. 我的消息
    public static final String F4 = "13-WeeklyList-click";//4. 周报列表
    public static final String F5 = "13-FamilyManage-click";//5. 家庭管理
    public static final String F6 = "13-FocusPeople-click";//6. 关注的人
    public static final String F7 = "13-WiFiTest-click";//7. WiFi测试
    public static final String F8 = "13-FeedBackDetails-click";//8. 反馈详情
    public static final String F9 = "13-Setting-click";//9. 设置


    /**
     * Totals across all binding methods, kept apart from the success and failure names for each
     * method.
     */
    public static final String ALL_CONNECT_SUCCESS = "all-binding-success";// 配网成功的设备总数

    public static final String ALL_CONNECT_FAILED = "all-binding-failed";// 配网失败的设备总数

    public static final String ALL_CONNECT = "all-binding-view";// 配网的总数
}
