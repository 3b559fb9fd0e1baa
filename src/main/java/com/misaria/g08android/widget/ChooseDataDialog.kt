/*
 * Full-width, bottom-anchored date picker dialog that hands the confirmed date to action as a
 * string. The picker starts at the given year, zero-based month and day, and cannot move past the
 * moment the dialog was built. Cancel only dismisses.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.DatePicker
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_choose_data.*
import java.util.Calendar

class ChooseDataDialog(context: Context, year: Int, monthOfYear: Int, dayOfMonth: Int,var action:(msg:String)->Unit): BaseDialog(context) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_choose_data, null))
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setGravity(Gravity.BOTTOM)
        data_picker.init(year,monthOfYear,dayOfMonth,null)
        data_picker.maxDate= Calendar.getInstance().timeInMillis
        // Keeps the picker's child fields from taking focus, so its values cannot be typed.
        data_picker.descendantFocusability=DatePicker.FOCUS_BLOCK_DESCENDANTS
        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_confirm.setOnClickListener {
            // The month is made one-based and zero-padded, but the day is not: month index 2 with
            // day 5 gives "-03-5".
            val month = (data_picker.month+1).toString().let { if(it.length==1){
                "0$it"
            }else{
                it
            } }
            val date = "${data_picker.year}-$month-${data_picker.dayOfMonth}"
            action(date)
            dismiss()
        }
    }
}
