package com.en.libcommon.utils

object PhoneUtils {
    /**
     * A password is 6 to 16 letters and digits.
     */
    @JvmStatic
    fun passwordIsCorrect(password: String?): Boolean = password != null && Regex("[A-Za-z0-9]{6,16}").matches(password)

    /**
     * "13812345678" -> "138****5678"; anything shorter than 11 characters is shown as it is.
     */
    @JvmStatic
    fun HideMobile(phone: String?): String {
        if (phone == null || phone.length < 11) return phone ?: ""
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }
}
