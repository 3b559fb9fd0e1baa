/*
 * Tags for events sent on the event bus inside a PostEventBus, each String naming one app event
 * such as a login result, a bind step or a family change. Receivers tell events apart by comparing
 * busCode with these constants, so every value must stay distinct.
 */
package com.misaria.g08android.commonkey;

/**
 * MANServiceKey also declares F1 with a different value, so qualify the class name in any file
 * that imports both.
 */
public class EventBusCode {
    /**
     * 微信登录
     */
    public static final String A = "Aa";

    /**
     * 手机验证码登录成功并拉去用户信息
     */
    public static final String B = "Bb";

    /**
     * 账号密码登录
     */
    public static final String C = "Cc";

    /**
     * 密码登录时，退出当前登录页面
     */
    public static final String D = "Dd";

    /**
     * 华为绑定
     */
    public static final String E = "Ee";

    /**
     * 开始匹配蓝牙
     */
    public static final String F = "Ff";

    /**
     * 匹配完成并且配网成功后，更新设备页面
     */
    public static final String F1 = "F1";

    /**
     * 添加设备成功，退出选项设备页面
     */
    public static final String G = "Gg";

    /**
     * 更改选择禁网设再选择页面
     */
    public static final String H = "Hh";

    /**
     * 退出登录
     */
    public static final String I = "Ii";

    /**
     * 前面页面扫码过来继续绑定
     */
    public static final String J = "Jj";

    /**
     * 其它页面返回后同步目标值
     */
    public static final String O = "Oo";

    /**
     * 回到主页更新消息和测量页面同步目标值
     */
    public static final String T = "Tt";

    /**
     * 成员设置成功退出该页面
     */
    public static final String Y = "Yy";

    /**
     * 绑定设备后更新选择默认设备
     */
    public static final String Z = "Zz";


    /**
     * 家人有更改
     */
    public static final String Z1 = "Z1";
}
