/*
 * Fragment version of the toast, loading-dialog and navigation helpers, where navigation and
 * dialog calls go through the host activity. The Lazy delegate is kept as its own field so that
 * onDestroy can check whether the dialog was ever built.
 */
package com.xx.baseuilibrary.mvp

import android.app.Activity
import android.content.Intent
import android.widget.EditText

import com.xx.baseuilibrary.BaseFragment
import com.xx.baseuilibrary.dialog.LoadingDialog
import com.xx.baseuilibrary.util.MyToastUitils
import com.xx.baseuilibrary.util.MyUtils

abstract class BaseMvpViewFragment : BaseFragment() {
    private val mLoadingDialogLazy = lazy {
        LoadingDialog(mContext)
    }
    private val mLoadingDialog: LoadingDialog by mLoadingDialogLazy

    fun showToast(msg: String?, isLong: Boolean = false) {
        if (isLong) {
            showToastLong(msg, 2)
        } else {
            showToast(msg, 2)
        }
    }

    fun showToast(msg: String?, type: Int) {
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

    fun startActivity(clz: Class<out Activity>) {
        startActivity(Intent(mContext, clz))
    }

    fun finishActivity() {
        activity?.finish()
    }

    fun startActivityThenFinishSelf(clz: Class<out Activity>) {
        startActivity(Intent(mContext, clz))
        activity?.finish()
    }

    fun showLoadingDialog(msg: String? = null) {
        // When the fragment has no host activity, activity is null and neither the message nor the
        // dialog is touched.
        activity?.runOnUiThread {
            if (!msg.isNullOrEmpty()) {
                mLoadingDialog.setMessage(msg)
            }
            // Show is called without an isShowing check, so a second call updates the message and
            // calls show again.
            mLoadingDialog.show()
        }
    }

    fun dismissLoadingDialog() {
        activity?.runOnUiThread {
            mLoadingDialog.dismiss()
        }
    }

    override fun onDestroy() {
        // The isInitialized check keeps a dialog from being built just to be dismissed. Dismissal
        // happens directly, not through runOnUiThread, and before super.onDestroy.
        if (mLoadingDialogLazy.isInitialized() && mLoadingDialog.isShowing) {
            mLoadingDialog.dismiss()
        }
        super.onDestroy()
    }
}
