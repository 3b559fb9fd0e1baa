/*
 * Callback that receives a possibly null string result on success.
 */
package com.xx.baseuilibrary.util

interface OnRedirectUrlListener {
    fun onSucceed(result: String?)
}
