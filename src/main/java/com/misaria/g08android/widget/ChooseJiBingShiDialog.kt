/*
 * A centered dialog that shows disease-history entries as selectable labels, with every entry
 * whose isHas is true selected at the start. On confirm it passes the value strings of the
 * selected labels to action and closes.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView

import com.donkingliang.labels.LabelsView
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiBingShiEntity
import com.en.libcommon.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_choose_jibingshi.*

/**
 * 选择疾病史对话框
 */
class ChooseJiBingShiDialog : BaseDialog {
    var action:(ArrayList<String>)->Unit
    constructor(context: Context,list:List<JiBingShiEntity>,action:(ArrayList<String>)->Unit) : super(context) {
        this.action=action
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_choose_jibingshi, null))
        val lp : WindowManager.LayoutParams? = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes=lp
        window?.setGravity(Gravity.CENTER)
        // Each label shows its entity's value.
        labels.setLabels(list,object : LabelsView.LabelTextProvider<JiBingShiEntity>{
            override fun getLabelText(label: TextView?, position: Int, data: JiBingShiEntity?): String? {
                return data?.value
            }
        })
        // Positions come from indexOf, which returns the first element equal to each flagged
        // entry.
        val selectList=list.filter {
            it.isHas
        }.map {
            list.indexOf(it)
        }
        labels.setSelects(ArrayList<Int>(selectList))
        labels.setOnLabelClickListener(object : LabelsView.OnLabelClickListener{
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
            }
        })
        negtive.setOnClickListener {
            dismiss()
        }
        positive.setOnClickListener {
            val idName=ArrayList<String>()
            // map is used only for its side effect of filling idName, so with no selection action
            // receives an empty list.
            labels.getSelectLabelDatas<JiBingShiEntity>().map {
                idName.add(it.value)
            }
            this.action(idName)
            dismiss()
        }
    }
}
