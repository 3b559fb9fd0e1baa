/*
 * Int codes for kinds of messages, grouped by their leading digits. 801xxx are user messages about
 * volunteers and family members, 802xxx are system notices, and 803xxx are service and
 * weekly-share messages. A PostEventBus can carry one of them as messge_code, so a receiver can
 * branch on the kind after matching the bus tag. New codes must not reuse an existing value.
 */
package com.misaria.g08android.commonkey;

public class MessageCode {

    /**
     * 系统信息：血压或血糖数据
     */
    public static final int SYSTEM_MESSAGE1 = 802001;

    /**
     * 系统信息：服务状态通知
     */
    public static final int SYSTEM_MESSAGE2 = 802002;

    /**
     * 系统信息：有新的周报分享
     */
    public static final int SYSTEM_MESSAGE3 = 802003;

    /**
     * 用户信息：加入志愿者
     */
    public static final int USER_MESSAGE1 = 801001;

    /**
     * 用户信息：踢出志愿者
     */
    public static final int USER_MESSAGE2 = 801002;

    /**
     * 用户信息：踢出志愿者2
     */
    public static final int USER_MESSAGE3 = 801003;

    /**
     * 用户信息：添加家庭成员(主)
     */
    public static final int USER_MESSAGE4 = 801004;

    /**
     * 用户信息：添加家庭成员(子)
     */
    public static final int USER_MESSAGE5 = 801005;

    /**
     * 用户信息：删除家庭成员(主)
     */
    public static final int USER_MESSAGE6 = 801006;

    /**
     * 用户信息：删除家庭成员(子)
     */
    public static final int USER_MESSAGE7 = 801007;

    /**
     * 用户信息：家庭成员更换设备
     */
    public static final int USER_MESSAGE8 = 801008;

    /**
     * 服务信息
     */
    public static final int SERVICE_MESSAGE = 803010;

    /**
     * 周报分享有新数据
     */
    public static final int WEEKLY_MESSAGE1 = 803001;

}
