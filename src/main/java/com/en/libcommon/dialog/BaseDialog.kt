package com.en.libcommon.dialog

import android.app.Dialog
import android.content.Context
import com.en.libcommon.R

/**
 * Base of the app's dialogs: no title, transparent window.
 */
open class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialogStyle)
