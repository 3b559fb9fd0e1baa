/*
 * Adds toast, loading-dialog and navigation helpers to an activity. Each toast path first hides
 * the soft keyboard on EMUI when the focused view in the loading dialog's window is an EditText,
 * then passes the call on to MyToastUitils with mContext. The loading dialog is built lazily and
 * is shown or dismissed on the UI thread.
 */
package com.xx.baseuilibrary.mvp

import android.app.Activity
import android.content.Intent
import android.widget.EditText

import com.xx.baseuilibrary.BaseActivity
import com.xx.baseuilibrary.dialog.LoadingDialog
import com.xx.baseuilibrary.util.MyToastUitils
import com.xx.baseuilibrary.util.MyUtils

abstract class BaseMvpViewActivity : BaseActivity() {
    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(mContext)
    }

    /**
     * Without a type argument, both branches pass type 2 on to the typed variants.
     */
    fun showToast(msg: String?, isLong: Boolean = false) {
        if (isLong) {
            showToastLong(msg, 2)
        } else {
            showToast(msg, 2)
        }
    }

    fun showToast(msg: String?, type: Int) {
        // Reading mLoadingDialog here builds the dialog on first use, even if it is never shown.
        if (MyUtils.isEMUI()) {
            (mLoadingDialog.window?.decorView?.findFocus() as? EditText)?.let { MyUtils.hideSoftInput(it) }
        }
        MyToastUitils.show(mContext, msg, type)
    }

    fun showToastLong(msg: String?, type: Int) {
        if (MyUtils.isEMUI()) {
            (mLoadingDialog.window?.decorView?.findFocus() as? EditText)?.let { MyUtils.hideSoftInput(it) }
        }
        MyToastUitils.showLong(mContext, msg, type)
    }

    fun topToast(msg: String?, type: Int) {
        if (MyUtils.isEMUI()) {
            (mLoadingDialog.window?.decorView?.findFocus() as? EditText)?.let { MyUtils.hideSoftInput(it) }
        }
        MyToastUitils.topToast(mContext, msg)
    }

    fun permissionToast(msg: String?, vararg permissions: String) {
        if (MyUtils.isEMUI()) {
            (mLoadingDialog.window?.decorView?.findFocus() as? EditText)?.let { MyUtils.hideSoftInput(it) }
        }
        MyToastUitils.permissionsToast(mContext, msg, *permissions)
    }

    fun showLoadingDialog(msg: String? = null) {
        runOnUiThread {
            // A null or empty message keeps whatever text the dialog already had.
            if (!msg.isNullOrEmpty()) {
                mLoadingDialog.setMessage(msg)
            }
            // When the dialog is already visible, a second call only updates its message.
            if (!mLoadingDialog.isShowing) {
                mLoadingDialog.show()
            }
        }
    }

    fun dismissLoadingDialog() {
        runOnUiThread {
            mLoadingDialog.dismiss()
        }
    }

    fun startActivity(clz: Class<out Activity>) {
        startActivity(Intent(mContext, clz))
    }

    fun finishActivity() {
        finish()
    }

    fun startActivityThenFinishSelf(clz: Class<out Activity>) {
        startActivity(Intent(mContext, clz))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dismiss runs after super.onDestroy, and runOnUiThread runs it at once when the
        // caller is already on the UI thread.
        dismissLoadingDialog()
    }
}
