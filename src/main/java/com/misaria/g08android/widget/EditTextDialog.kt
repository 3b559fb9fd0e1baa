/*
 * Asks the user to type or edit a piece of text, then returns the trimmed result through action.
 * The field is prefilled with content, the cursor is placed at the end, and the keyboard opens
 * shortly after the dialog is built. The button labels can be overridden and length is capped
 * through EditViewInputUtils. Cancel only dismisses; confirm passes non-empty input to action and
 * then dismisses.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import com.en.libcommon.utils.EditViewInputUtils
import com.xx.baseuilibrary.util.MyToastUitils
import kotlinx.android.synthetic.main.dialog_edt_text.*

/**
 * 输入Dialog
 */
class EditTextDialog(context: Context, content: String?, title: String, maxLength: Int, textLeft: String?, textRight: String?, action: (content: String) -> Unit) : BaseDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_edt_text, null))
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        content?.let {
            edt_content.setText(it)
            // Placing the cursor after the prefilled text lets typing continue rather than start
            // at position 0.
            edt_content.setSelection(it.length)
        }
        edt_content.isFocusableInTouchMode = true
        edt_content.requestFocus()
        // The soft keyboard is requested 100 ms after focus, posted to a Handler on the current
        // thread instead of being called directly during construction.
        Handler().postDelayed({
            val inputMethodManager = edt_content.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(edt_content, 0)
        }, 100)

        // A null label keeps the text defined in the layout; the same holds for textRight below.
        textLeft?.let {
            tv_cancel.text = it
        }

        textRight?.let {
            tv_confirm.text = it
        }

        tv_title.text = title
        EditViewInputUtils.setEtFilter(edt_content, maxLength)
        tv_cancel.setOnClickListener {
            dismiss()
        }

        tv_confirm.setOnClickListener {
            // Input is trimmed first, so whitespace-only text counts as empty. It shows a toast
            // and leaves the dialog open without calling action.
            val s = edt_content.text.toString().trim()
            if (TextUtils.isEmpty(s)) {
                MyToastUitils.show(context, "输入不能为空", 1)
            } else {
                action(s)
                dismiss()
            }
        }
    }
}
