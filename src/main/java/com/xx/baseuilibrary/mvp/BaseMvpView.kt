/*
 * Lists the UI actions a presenter can ask of its screen: toasts, a loading dialog, and starting
 * or finishing activities. The base activity and fragment define methods with these same
 * signatures.
 */
package com.xx.baseuilibrary.mvp

import android.app.Activity

interface BaseMvpView {
    /**
     * Toast弹窗
     */
    fun showToast(msg: String?, isLong: Boolean = false)

    fun showToast(msg: String?, type: Int)

    /**
     * 打开指定Activity
     */
    fun startActivity(clz: Class<out Activity>)

    /**
     * 结束当前Activity
     */
    fun finishActivity()

    /**
     * 打开指定Activity并且结束当前Activity
     */
    fun startActivityThenFinishSelf(clz: Class<out Activity>)

    /**
     * 显示Loading弹窗
     */
    fun showLoadingDialog(msg: String? = null)

    /**
     * 取消Loading弹窗
     */
    fun dismissLoadingDialog()
}
