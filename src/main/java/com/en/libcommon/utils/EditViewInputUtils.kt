package com.en.libcommon.utils

import android.text.InputFilter
import android.widget.EditText

object EditViewInputUtils {
    /**
     * Limits the text of the field to maxLength characters.
     */
    fun setEtFilter(editText: EditText, maxLength: Int) {
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
