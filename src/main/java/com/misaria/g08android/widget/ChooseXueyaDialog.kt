/*
 * Shows a full-width dialog at the bottom of the screen with two number pickers, one for the high
 * blood pressure value (40 to 200) and one for the low value (40 to 140). The pickers start from
 * the values passed in, or from 100 and 70 when a value is empty. On confirm, action receives both
 * values as strings unless high is below low, in which case a toast is shown instead. The dialog
 * closes either way.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import com.blankj.utilcode.util.LogUtils
import com.misaria.g08android.R
import com.en.libcommon.dialog.BaseDialog
import com.xx.baseuilibrary.util.MyToastUitils
import kotlinx.android.synthetic.main.dialog_choose_tizhi.*

/**
 * 选择血压对话框
 */
class ChooseXueyaDialog(context: Context, value1: String?, value2: String?, action: (content1: String, content2: String) -> Unit) : BaseDialog(context) {

    // Called only from the confirm button, with high first and low second. It is a var, so a
    // caller can swap the callback after the dialog is built.
    var action: (content1: String, content2: String) -> Unit = action

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_choose_tizhi, null))
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigns the attributes back so the window applies the changed width.
        window?.attributes = window?.attributes
        window?.setGravity(Gravity.BOTTOM)

        number_picker.maxValue = 200
        number_picker.minValue = 40

        // A non-empty value1 is parsed with toInt, so it must be integer text.
        if (TextUtils.isEmpty(value1)) {
            number_picker.setValue(100)
        } else {
            LogUtils.e(value1?.toInt())
            number_picker.setValue(value1?.toInt()!!)
        }
        number_picker.wrapSelectorWheel = false
        number_picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        number_picker2.maxValue = 140
        number_picker2.minValue = 40

        if (TextUtils.isEmpty(value2)) {
            number_picker2.setValue(70)
        } else {
            number_picker2.setValue(value2?.toInt()!!)
        }
        number_picker2.wrapSelectorWheel = false
        number_picker2.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        // setSelectionDividerHeight exists only from API 29. Older versions set the private field
        // by reflection instead.
        if (Build.VERSION.SDK_INT >= 29) {
            //修改分割线高度
            number_picker.setSelectionDividerHeight(1)
            number_picker2.setSelectionDividerHeight(1)
        }else{
            setNumberPickerDivider(number_picker)
            setNumberPickerDivider(number_picker2)
        }

        tv_cancel.setOnClickListener {
            dismiss()
        }


        tv_confirm.setOnClickListener {
            // Equal values pass. For example, high 90 and low 120 shows the toast and never calls
            // action.
            if (number_picker.value < number_picker2.value) {
                MyToastUitils.show(context, "数据错误，高压不能小于低压", 2)
            } else {
                this.action.invoke(number_picker.value.toString(), number_picker2.value.toString())
            }
            // Runs in both branches, so a rejected pair also closes the dialog.
            dismiss()

        }

    }

    // Scans NumberPicker's declared fields for mSelectionDividerHeight and writes 1 to it. If no
    // field has that name, nothing changes.
    private fun setNumberPickerDivider(numberPicker: NumberPicker) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerHeight") {
                pf.isAccessible = true
                pf.set(numberPicker,1)
                break
            }
        }
    }
}
