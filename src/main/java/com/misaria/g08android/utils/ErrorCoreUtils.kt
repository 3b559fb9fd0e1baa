package com.misaria.g08android.utils

/** The backend's error codes as the messages shown to the user. */
object ErrorCoreUtils {
    fun dispalyCode(code: String?): String = when (code) {
        "-4" -> "登录已过期，请重新登录"
        "16", "5" -> "该手机号未注册"
        "17" -> "密码错误"
        "18" -> "该手机号已注册"
        "7" -> "验证码错误"
        "8" -> "验证码已失效，请重新获取"
        "-2" -> "该用户已是家庭成员"
        "21" -> "序列号不存在"
        else -> "请求失败，请稍后重试"
    }
}
