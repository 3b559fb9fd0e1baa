package com.misaria.g08android.utils

import com.blankj.utilcode.util.EncryptUtils

/** Password hash: upper-case hex MD5, the same as the login screen sends. */
object MD5Encryption {
    fun MD5(text: String?): String = EncryptUtils.encryptMD5ToString(text)
}
