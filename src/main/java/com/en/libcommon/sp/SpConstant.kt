/*
 * Keeps small pieces of app state in SPUtils' default instance: first-run flags, login status,
 * password flag, user profile strings, unread markers and update-dialog settings. The object holds
 * no fields of its own; each property or function makes a fresh SPUtils call on the string key
 * declared as a constant here. The first-run flags and the update-dialog flag read as true when
 * their key is absent, and the other Boolean flags read as false. Several values can be reached
 * through a property, explicit get/set functions and an alias property, all ending at the same
 * key, and the @JvmName annotations keep their JVM method names apart.
 */
package com.en.libcommon.sp

import com.blankj.utilcode.util.SPUtils

object SpConstant {
    /**
     * Boolean
     */
    const val IS_FIRST = "is_first"
    const val FONT_SET = "font_set"
    const val HAS_PWD = "has_pwd"

    /**
     * 判断用户是不是第一次登录
     */
    var isFistLogin: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_FIRST, true)
        set(has) {
            // A missing key reads as true, so on a fresh install the getter returns true until
            // this setter stores false.
            SPUtils.getInstance().put(IS_FIRST, has)
        }

    /**
     * 是否设置字体
     */
    var isFont: Boolean
        get() = SPUtils.getInstance().getBoolean(FONT_SET, false)
        set(has) {
            // Unlike the first-run flags, a missing key reads as false here.
            SPUtils.getInstance().put(FONT_SET, has)
        }

    /**
     * Renames both JVM accessors; the property alone would compile to isFistInputData() and
     * setFistInputData(boolean), clashing with the explicit functions of those names further down.
     */
    @get:JvmName("fistInputDataValue") @set:JvmName("fistInputDataValue")
    var isFistInputData: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_FIRST_INPUT_DATA, true)
        set(has) {
            SPUtils.getInstance().put(IS_FIRST_INPUT_DATA, has)
        }

    @get:JvmName("loginValue") @set:JvmName("loginValue")
    var isLogin: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_LOGIN, false)
        set(has) {
            // The isLogin() and setLogin() functions and the login alias all route through this
            // property, so they share the IS_LOGIN key and its false default.
            SPUtils.getInstance().put(IS_LOGIN, has)
        }
    //是否有密码
    fun hasPwd(): Boolean = SPUtils.getInstance().getBoolean(HAS_PWD, false)

    /**
     * Written under HAS_PWD; hasPwd and the pwd alias read the same key.
     */
    fun setPwd(has: Boolean) {
        SPUtils.getInstance().put(HAS_PWD, has)
    }

    /**
     * When USER_ID was never stored, this returns SPUtils' own default for getString.
     */
    fun getUserID(): String = SPUtils.getInstance().getString(USER_ID)

    /**
     * Takes a nullable value, while the userID alias always passes a non-null String.
     */
    fun setUserID(t: String?) {
        SPUtils.getInstance().put(USER_ID, t)
    }

    fun getNickName(): String = SPUtils.getInstance().getString(NICK_NAME)

    fun setNickName(t: String?) {
        SPUtils.getInstance().put(NICK_NAME, t)
    }

    /**
     * Renamed for the JVM so getToken() and setToken() below can keep their usual names.
     */
    @get:JvmName("tokenValue") @set:JvmName("tokenValue")
    var token: String
        get() = SPUtils.getInstance().getString(TOKEN)
        set(t) {
            SPUtils.getInstance().put(TOKEN, t)
        }

    @get:JvmName("phoneValue") @set:JvmName("phoneValue")
    var phone: String
        get() = SPUtils.getInstance().getString(BIND_PHONE_NUB)
        set(t){
            // Same key as the getPhone and setPhone functions, which forward here.
            SPUtils.getInstance().put(BIND_PHONE_NUB,t)
        }

    @get:JvmName("avatarValue") @set:JvmName("avatarValue")
    var avatar: String
        get() = SPUtils.getInstance().getString(AVATAR)
        set(t) {
            // Written only through this property; getAvatar() is the only function form and reads
            // it back.
            SPUtils.getInstance().put(AVATAR,t)
        }
    /**
     * 是否有消息
     */
    var isUnRedMessage: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_UN_RED_MESSAGE, false)
        set(has) {
            // Like the other unread and new-data markers below, this reads false until something
            // stores true.
            SPUtils.getInstance().put(IS_UN_RED_MESSAGE, has)
        }

    var isUnRedWeekly: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_UN_RED_WEEKLY, false)
        set(has) {
            SPUtils.getInstance().put(IS_UN_RED_WEEKLY, has)
        }

    var isNewDataMine: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_NEW_DATA_MINE, false)
        set(has) {
            SPUtils.getInstance().put(IS_NEW_DATA_MINE, has)
        }


    var isNewDataALL: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_NEW_DATA_ALL, false)
        set(has) {
            SPUtils.getInstance().put(IS_NEW_DATA_ALL, has)
        }

    /**
     * 是否显示微信第一次加入群
     */
    var isFistWCData: Boolean
        get() = SPUtils.getInstance().getBoolean(FIST_WC_DATA, true)
        set(has) {
            // A missing key reads as true, like the other first-run flags.
            SPUtils.getInstance().put(FIST_WC_DATA, has)
        }

    /**
     * 是否显示微信第一次点击加入微信群
     */
    @get:JvmName("fistInJoinValue") @set:JvmName("fistInJoinValue")
    var isFistInJoin: Boolean
        get() = SPUtils.getInstance().getBoolean(FIST_JOIN, true)
        set(has) {
            // Renamed on the JVM because isFistInJoin() and setFistInJoin() below would otherwise
            // clash with the property's accessors.
            SPUtils.getInstance().put(FIST_JOIN, has)
        }

    @get:JvmName("fistJianKangDataValue") @set:JvmName("fistJianKangDataValue")
    var isFistJianKangData: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_FIST_JIANKANG_DATA, true)
        set(has) {
            // setFistJianKangData below forwards here; reading goes through this property, which
            // is named fistJianKangDataValue on the JVM.
            SPUtils.getInstance().put(IS_FIST_JIANKANG_DATA, has)
        }

    var updateTime: String?
        get() = SPUtils.getInstance().getString(UPDATE_TIME)
        set(t) {
            // Declared nullable, so callers may pass null to the store.
            SPUtils.getInstance().put(UPDATE_TIME, t)
        }

    var updateVersionCode: Int
        get() = SPUtils.getInstance().getInt(UPDATE_VERSION_CODE)
        set(t) {
            // No default is given to getInt, so an unset key yields SPUtils' default integer.
            SPUtils.getInstance().put(UPDATE_VERSION_CODE, t)
        }

    /**
     * 是否显示更新对话框
     */
    var isShowUpdateDialog: Boolean
        get() = SPUtils.getInstance().getBoolean(IS_SHOW_UPDATA_DIALOG, true)
        set(has) {
            // Defaults to true, so the dialog counts as enabled until false is stored.
            SPUtils.getInstance().put(IS_SHOW_UPDATA_DIALOG, has)
        }

    @get:JvmName("openIdValue") @set:JvmName("openIdValue")
    var openId: String?
        get() = SPUtils.getInstance().getString(OPEN_ID)
        set(t) {
            // The only function form, getOpenId(), just reads this property.
            SPUtils.getInstance().put(OPEN_ID, t)
        }

    /**
     * 版本更新
     */
    const val DOWN_LOAD_URL = "download_url"
    /**
     * 微信登录openId
     */
    const val OPEN_ID = "open_id"

    /**
     * 删除的人id
     */
    const val FAMILY_DELETE_ID = "family_delete_id"
    /**
     * 群聊邀请id
     */
    const val FAMILY_INVITE_ID = "inviteId"

    /**
     * 群聊邀请
     */
    const val TOP_FAMILY_INVITE_ID = "top_inviteId"
    /**
     * 用户Id
     */
    const val USER_ID = "user_id"

    /**
     * 用户昵称
     */
    const val NICK_NAME = "nick_name"

    /**
     * 用户头像
     */
    const val AVATAR = "image_avatar"

    /**
     * token
     */
    const val TOKEN = "app_token"

    /**
     * 绑定的手机号
     */
    const val BIND_PHONE_NUB = "bind_phone_nub"

    /**
     * 第一次进入输入数据
     */
    const val IS_FIRST_INPUT_DATA = "is_first_input_data"

    /**
     * 是否登录
     */
    const val IS_LOGIN = "is_login"

    /**
     * 是否有信息
     */
    const val IS_UN_RED_MESSAGE = "un_red_meassge"

    /**
     * 是否有本周舞动
     */
    const val IS_UN_RED_WEEKLY = "un_red_weekly"

    /**
     * 首页过来
     */
    const val IS_NEW_DATA_MINE = "new_data_mine"

    /**
     * 群舞动过来
     */
    const val IS_NEW_DATA_ALL = "new_data_all"

    /**
     * 设置微信第一次让添加群
     */
    const val FIST_WC_DATA = "fist_wc_data"

    /**
     * 是否第一次点击加入我们的微信群
     */
    const val FIST_JOIN = "fist_join"

    /**
     * 第一次进入健康页展示气泡
     */
    const val IS_FIST_JIANKANG_DATA = "fist_jiankang_data"

    /**
     * 更新时间
     */
    const val UPDATE_TIME = "update_time"

    /**
     * 版本号
     */
    const val UPDATE_VERSION_CODE = "update_version_code"

    /**
     * 是否显示更新版本弹窗
     */
    const val IS_SHOW_UPDATA_DIALOG = "show_updata_dialog"

    // The callers use both the property and the function form of these values.
    fun getToken() = token
    /**
     * These one-line functions forward to the properties above, so the defaults and keys match
     * whichever form is called.
     */
    fun setToken(t: String) { token = t }
    fun getPhone() = phone
    fun setPhone(t: String) { phone = t }
    fun getAvatar() = avatar
    fun getOpenId() = openId
    fun isFistInJoin() = isFistInJoin
    fun setFistInJoin(has: Boolean) { isFistInJoin = has }
    fun isFistInputData() = isFistInputData
    fun setFistInputData(has: Boolean) { isFistInputData = has }
    /**
     * There is no matching getter function; reads use the isFistJianKangData property.
     */
    fun setFistJianKangData(has: Boolean) { isFistJianKangData = has }
    fun isLogin() = isLogin
    fun setLogin(has: Boolean) { isLogin = has }

    /**
     * The JVM name avoids a clash with setLogin(Boolean), which the plain property setter would
     * also generate.
     */
    @get:JvmName("loginGet") @set:JvmName("loginGet")
    var login: Boolean
        get() = isLogin
        set(has) { isLogin = has }

    /**
     * Mirrors isFistLogin; the JVM name avoids a second setFistLogin(boolean).
     */
    @get:JvmName("fistLoginGet") @set:JvmName("fistLoginGet")
    var fistLogin: Boolean
        get() = isFistLogin
        set(has) { isFistLogin = has }

    /**
     * Forwards to getUserID and setUserID, so the accessors this property would generate need
     * different JVM names.
     */
    @get:JvmName("userIDGet") @set:JvmName("userIDGet")
    var userID: String
        get() = getUserID()
        set(t) = setUserID(t)

    @get:JvmName("nickNameGet") @set:JvmName("nickNameGet")
    var nickName: String
        get() = getNickName()
        set(t) = setNickName(t)

    /**
     * Same pattern: pwd reads hasPwd() and writes setPwd(), both under HAS_PWD.
     */
    @get:JvmName("pwdGet") @set:JvmName("pwdGet")
    var pwd: Boolean
        get() = hasPwd()
        set(has) = setPwd(has)
}
