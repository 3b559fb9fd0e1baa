/*
 * Lets the user view and edit a health profile (sex, birth date, height, weight, body fat, blood
 * group and disease history) for either the signed-in user or a family member, chosen by the
 * intent's type extra. initData picks the user ID and asks the presenter for the profile and for
 * the disease options. getUserInfoResult fills the text views and keeps the loaded entity as a
 * baseline, and getJiBinShiResult stores the options for the disease dialog. Each wheel picker
 * writes its choice into a text view and sets isChange when it differs from that baseline. commit
 * reads the views back, checks the required fields and sends an entity through the presenter;
 * setUserInfoResult clears isChange, and while it is set both back paths ask to save first.
 */
package com.misaria.g08android.ui.mine

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnMoreItemPickListener
import cn.addapp.pickers.picker.DatePicker
import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.picker.SinglePicker

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangInfoPresenter
import com.misaria.g08android.widget.ChooseJiBingShiDialog
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_jiankang.*

import java.util.Calendar

class JianKangDataActivity :
    BaseMvpActivity<JianKangContracts.JianKangInfoModel, JianKangContracts.JianKangInfoView, JianKangContracts.JianKangInfoPresenter>(),
    JianKangContracts.JianKangInfoView {
    companion object {
        //页面类型：0、1 为本人档案，2 为家人档案
        const val TYPE_0 = 0
        const val TYPE_1 = 1
        const val TYPE_2 = 2
    }

    /**
     * Selector codes routed through showSingeDialog and showTizhiOrWeightDialog; the five values 0
     * to 4 must stay distinct, because the branches and the pick listener tell dialogs apart only
     * by comparing against them with ==.
     */
    private var SEX_TYPE = 0

    private val HEIGHT_TYPE = 1
    private val WEIGHT_TYPE = 2
    private val XUEXING_TYPE = 3
    private val TIZHI_TYPE = 4


    /**
     * Set by any wheel pick whose text differs from the loaded profile and cleared only by
     * setUserInfoResult; it decides whether leaving the screen shows the save-confirmation dialog.
     */
    private var isChange = false
    override fun createPresenter(): JianKangContracts.JianKangInfoPresenter {
        return JianKangInfoPresenter()
    }

    private var mType = 0

    /**
     * Baseline for change detection, null until getUserInfoResult runs; while it is null every
     * comparison has the form null != value, which is true, so any pick counts as a change.
     */
    private var jiankanDetils: JianKangEntity? = null;
    override fun initView() {
        super.initView()
        // The status bar is made transparent, and its icons are switched to the light or dark
        // variant to match the dark-mode setting.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else
            BarUtils.setStatusBarLightMode(this, true)

        // Sizes the spacer view to the status bar height so the title row starts below the
        // transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())

        // Puts the question icon at the end of the title; tapping the title opens
        // JianKangDataHintActivity (see initEvent).
        tv_tab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.icon_ask), null)
        tv_right.visibility=View.VISIBLE
    }

    var userId: String? = null
    override fun initData() {
        // A missing extra defaults to 0, so the screen then edits the signed-in user's own
        // profile.
        mType = intent.getIntExtra("type", 0)
        when (mType) {
            TYPE_0 -> {
                tv_tab_title.text = "健康档案"
                userId = SpConstant.getUserID()
            }
            TYPE_1 -> {
                tv_tab_title.text = "健康档案"
                userId = SpConstant.getUserID()
            }
            TYPE_2 -> {
                tv_tab_title.text = "完善家人健康档案"
                userId = intent.getStringExtra("userId")
            }
        }

        // Both requests use the ID chosen above; their answers come back through getUserInfoResult
        // and getJiBinShiResult.
        presenter.getUserInfo(userId!!)

        presenter.getJiBinShi(userId!!)
    }

    /**
     * Built on first use and then reused; a callback value of 1 saves through commit, and any
     * other value closes the screen without saving.
     */
    private val dialog by lazy {
        CommonDialog(mContext, false, "保存确认", "健康档案发生改变，是否保存", "取消", "保存", {
            if (it == 1) {
                commit()
            } else
                finish()
        })
    }

    /**
     * The system back key follows the same rule as the on-screen back arrow: unsaved edits trigger
     * the confirmation dialog.
     */
    override fun onBackPressed() {
        if (isChange)
            dialog.show()
        else
            super.onBackPressed()
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            if (isChange)
                dialog.show()
            else
                finish()
        }
        tv_tab_title.setOnClickListener {
            startActivity(JianKangDataHintActivity::class.java)
        }

        bnt_add.setOnClickListener {
            // Kept until the save succeeds: setUserInfoResult clears it.
            commit()
        }
        //生日
        tv_time.setOnClickListener {
            showDataDialog()
        }
        //身高
        layou_height.setOnClickListener {
            showSingeDialog(HEIGHT_TYPE)
        }
        layou_weight.setOnClickListener {
            showTizhiOrWeightDialog(WEIGHT_TYPE)
        }
        layou_tizhi.setOnClickListener {
            showTizhiOrWeightDialog(TIZHI_TYPE)
        }

        layou_sex.setOnClickListener {
            showSingeDialog(SEX_TYPE)
        }

        layou_xuexing.setOnClickListener {
            showSingeDialog(XUEXING_TYPE)
        }
        layou_jibingshi.setOnClickListener {
            // The disease dialog opens only once options have been loaded; its callback replaces
            // diseasesList and refreshes the summary text.
            if (mDiseasesList != null && mDiseasesList!!.size != 0) {
                // The dialog is created from the first non-empty option list and reused on later
                // taps, so the options are read only once.
                if (diseasesDialog == null) {
                    diseasesDialog = ChooseJiBingShiDialog(
                        mContext, mDiseasesList!!
                    ) {
                        diseasesList = it
                        setJBS()
                    }
                    diseasesDialog?.show()
                    return@setOnClickListener
                }
                diseasesDialog?.show()
                return@setOnClickListener
            }
            // With no options loaded yet, the tap asks the server again instead of opening an
            // empty dialog.
            showToast("没有获取到疾病史数据", 1)
            presenter.getJiBinShi(userId!!)
        }
    }

    private fun showSingeDialog(dialogType: Int) {
        // Builds the wheel values for the chosen dialog type as plain strings, so later selection
        // is done with indexOf on the displayed text.
        var list: ArrayList<String> = arrayListOf()
        if (dialogType == SEX_TYPE) {
            list.add("男")
            list.add("女")
        } else if (dialogType == HEIGHT_TYPE) {
            // Heights run from 50 to 250, so a height h sits at index h - 50; for example, 175 is
            // at index 125.
            for (i in 50..250) {
                list.add(i.toString())
            }
        } else if (dialogType == WEIGHT_TYPE) {
            for (i in 10..200) {
                list.add(i.toString())
            }
        } else if (dialogType == XUEXING_TYPE) {
            list.add("A")
            list.add("B")
            list.add("AB")
            list.add("O")
        }
        val picker = SinglePicker(this, list)
        picker.setCanLoop(false)//禁用循环
        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))//设置隔线的颜色
        picker.setTextSize(20)
        picker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))//确认按钮文字颜色
        picker.setOuterLabelEnable(true)
        picker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))//滚轮文字的选中颜色
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))//滚轮文字的未选中颜色
        // Preselects the current text, or a default when the field is empty; a text not in the
        // list gives indexOf a result of -1.
        if (dialogType == SEX_TYPE) {
            val sex = tv_sex.text.toString()
            if (TextUtils.isEmpty(sex)) {
                picker.setSelectedIndex(list.indexOf("男"))
            } else {
                picker.setSelectedIndex(list.indexOf(sex))
            }
            picker.setTitleText("性别")
        } else if (dialogType == HEIGHT_TYPE) {
            val height = tv_height.text.toString()
            if (TextUtils.isEmpty(height)) {
                // Empty height defaults to 175 when the sex shown is 男 and to 160 otherwise,
                // including when no sex has been chosen.
                if (tv_sex.text.toString() == "男")
                    picker.setSelectedIndex(list.indexOf("175"))
                else
                    picker.setSelectedIndex(list.indexOf("160"))
            } else {
                // Stored heights may carry a decimal, so "175.0" becomes 175 and then "175" before
                // the lookup.
                picker.setSelectedIndex(list.indexOf(height.toDouble().toInt().toString()))
            }
            picker.setTitleText("身高(cm)")
        } else if (dialogType == WEIGHT_TYPE) {
            val weight = tv_weight.text.toString()
            if (TextUtils.isEmpty(weight)) {
                if (tv_sex.text.toString() == "男")
                    picker.setSelectedIndex(list.indexOf("65"))
                else
                    picker.setSelectedIndex(list.indexOf("50"))
            } else {
                picker.setSelectedIndex(list.indexOf(weight))
            }
            picker.setTitleText("体重(kg)")
        } else if (dialogType == XUEXING_TYPE) {
            val tizhi = tv_xuexing.text.toString()
            if (TextUtils.isEmpty(tizhi)) {
                picker.setSelectedIndex(list.indexOf("A"))
            } else {
                picker.setSelectedIndex(list.indexOf(tizhi))
            }
            picker.setTitleText("血型")
        }

        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(p0: Int, p1: String?) {
                when (dialogType) {
                    SEX_TYPE -> {
                        tv_sex.text = p1
                        // Maps the shown label to the stored gender value, so the comparison with
                        // the baseline uses the same vocabulary as commit.
                        val sex = when (p1) {
                            "男" -> "Male"
                            "女" -> "Female"
                            else -> "Unknown"
                        }
                        // Only differences from the loaded profile mark the screen as changed;
                        // picking back the original value does not clear isChange.
                        if (jiankanDetils?.getGender() != sex) {
                            isChange = true
                        }
                    }
                    HEIGHT_TYPE -> {
                        tv_height.text = p1
                        if (jiankanDetils?.getHeight() != p1) {
                            isChange = true
                        }
                    }
                    WEIGHT_TYPE -> {
                        tv_weight.text = p1
                        if (jiankanDetils?.getWeight() != p1) {
                            isChange = true
                        }
                    }
                    XUEXING_TYPE -> {
                        tv_xuexing.text = p1
                        // The stored blood group is compared in upper case because commit stores
                        // it in lower case and getUserInfoResult displays it in upper case.
                        val blood = if (TextUtils.isEmpty(p1)) "UNKNOWN" else p1
                        if (jiankanDetils?.getBlood_group()?.toUpperCase() != blood) {
                            isChange = true
                        }
                    }
                }
            }

        })
        picker.show()
    }

    private fun showDataDialog() {
        // The field is expected to read yyyy-MM-dd with two-digit month and day, because the parts
        // are cut at fixed positions 0–4, 5–7 and 8–10; an empty field starts the wheels at
        // 1990-01-01.
        val timeStr = tv_time.text
        var yearX = 1990;
        var monthX = 1;
        var dayX = 1
        if (!TextUtils.isEmpty(timeStr)) {
            yearX = timeStr.subSequence(0, 4).toString().trim().toInt()
            monthX = timeStr.subSequence(5, 7).toString().trim().toInt()
            dayX = timeStr.subSequence(8, 10).toString().trim().toInt()
        }
        // Today's date, with the zero-based Calendar month shifted to 1–12, is the latest birth
        // date the picker offers.
        val maxYear = Calendar.getInstance().get(Calendar.YEAR);
        val maxMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
        val maxDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        val picker = DatePicker(this)
        picker.setCanLoop(false)//禁用循环
        picker.setTopPadding(15)
        // The selectable range is 1920-01-01 through today.
        picker.setRangeStart(1920, 1, 1)//开始范围
        picker.setRangeEnd(maxYear, maxMonth, maxDay)//结束范围
        picker.setSelectedItem(yearX, monthX, dayX)
        picker.setWeightEnable(true)
        picker.setTitleText("出生日期")
        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))//设置隔线的颜色
        picker.setTextSize(20)
        picker.setLabel("-", "-", null, null, null)
        picker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))//确认按钮文字颜色
        picker.setOuterLabelEnable(true)
        picker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))//滚轮文字的选中颜色
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))//滚轮文字的未选中颜色
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
            override fun onDatePicked(year: String?, month: String?, day: String?) {
                // The text is stored in the same year-month-day shape as the picker hands it back
                // and is compared with the loaded birth date as a string.
                tv_time.text = "${year}-${month}-${day}"
                if (jiankanDetils?.getBirth_date() != "${year}-${month}-${day}")
                    isChange = true
            }
        })
        picker.setOnWheelListener(object : DatePicker.OnWheelListener {
            // Turning the year wheel resets the month and day: the current year jumps to today,
            // and any other year jumps to 31 December, so picking 2000 selects 2000-12-31.
            override fun onYearWheeled(index: Int, year: String?) {
                if (year?.toInt() == maxYear) {
                    picker.setSelectedItem(maxYear,maxMonth,maxDay)
                } else
                    picker.setSelectedItem(year!!.toInt(), 12, 31)
            }

            override fun onDayWheeled(index: Int, day: String?) {
            }

            override fun onMonthWheeled(index: Int, month: String?) {

            }
        })

        picker.show()
    }

    /**
     * A two-wheel picker for weight or body fat, with an integer part on the first wheel and one
     * decimal digit on the second; the "." label set below makes it read like a decimal number.
     */
    private fun showTizhiOrWeightDialog(type: Int) {
        val dataProvider = object : LinkagePicker.DataProvider {
            override fun provideSecondData(firstIndex: Int): MutableList<String> {

                return getSecondData()
            }

            override fun isOnlyTwo(): Boolean {
                return true
            }

            override fun provideThirdData(
                firstIndex: Int, secondIndex: Int
            ): MutableList<String>? {
                return null
            }

            override fun provideFirstData(): MutableList<String> {
                return getFirstData(type)
            }

        }

        //通用联动选择（全部自定义）
        val picker = LinkagePicker(this, dataProvider)

        picker.setCanLoop(false)
        picker.setLabel(".", "")
        var first = "0"
        var second = "0"
        if (type == WEIGHT_TYPE) {
            val weight1 = tv_weight.text.toString()
            val sex = tv_sex.text.toString()
            if (TextUtils.isEmpty(weight1)) {
                first = if (sex == "男") "65" else "50"
            } else {
                // Existing text such as 65.5 is split at its decimal point into 65 and 5 to
                // preselect both wheels.
                first = weight1.substring(0, weight1.indexOf("."))
                second = weight1.substring(weight1.indexOf(".") + 1)
            }


            picker.setTitleText("体重(kg)")
        } else {
            val weight1 = tv_tizhi.text.toString()
            if (TextUtils.isEmpty(weight1)) {
                // An empty body-fat field starts at 20, with the decimal wheel at 0.
                first = "20"
            } else {
                first = weight1.substring(0, weight1.indexOf("."))
                second = weight1.substring(weight1.indexOf(".") + 1)
            }
            picker.setTitleText("体脂(%)")
        }

        // With the weight list starting at 10, a weight of 65.5 selects index 55 on the first
        // wheel and index 5 on the second; for body fat, 20 is index 15 because that list starts
        // at 5.
        picker.setSelectedIndex(
            getFirstData(type).indexOf(first), getSecondData().indexOf(second)
        )//第一个参数是整数部分的下标，第二个参数是小数位的下标


        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin))//设置隔线的颜色
        picker.setTextSize(20)
        picker.setSubmitTextColor(ContextCompat.getColor(mContext, R.color.main_color))//确认按钮文字颜色
        picker.setOuterLabelEnable(true)
        picker.setSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))//滚轮文字的选中颜色
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext, R.color.colorGray))//滚轮文字的未选中颜色
        picker.setOnMoreItemPickListener(object : OnMoreItemPickListener<Any?> {
            override fun onItemPicked(first: Any?, second: Any?, third: Any?) {
                if (type == TIZHI_TYPE) {
                    // The top body-fat value ignores the decimal wheel, so 40 always becomes 40.0
                    // and never goes above 40.
                    if (first.toString() == "40")
                        tv_tizhi.text = "${first}.0"
                    else
                        tv_tizhi.text = "${first}.${second}"
                    if (jiankanDetils?.getBody_fat() != tv_tizhi.text.toString()) {
                        isChange = true
                    }
                } else {

                    // Likewise the top weight of 200 is always stored as 200.0.
                    if (first.toString() == "200")
                        tv_weight.text = "${first}.0"
                    else
                        tv_weight.text = "${first}.${second}"
                    if (jiankanDetils?.getWeight() != tv_weight.text.toString()) {
                        isChange = true
                    }
                }
            }
        })
        picker.show()
    }

    /**
     * First-wheel values: 5–40 for body fat, and 10–200 for any other type.
     */
    private fun getFirstData(type: Int): MutableList<String> {
        var list: ArrayList<String> = arrayListOf()
        if (type == TIZHI_TYPE) {
            for (i in 5..40) {
                list.add(i.toString())
            }
        } else
            for (i in 10..200) {
                list.add(i.toString())
            }
        return list
    }

    private fun getSecondData(): MutableList<String> {
        var list: ArrayList<String> = arrayListOf()
        for (i in 0..9) {
            list.add(i.toString())
        }
        return list
    }

    /**
     * Called after a successful save; clearing isChange lets back leave without a prompt, and
     * RESULT_OK tells the caller the profile changed.
     */
    override fun setUserInfoResult() {
        showToast("保存成功", 0)
        isChange = false
        setResult(Activity.RESULT_OK)
    }


    /**
     * Joins the items with a trailing "、" after each one, for example a and b become a、b、; a null
     * or empty list returns null.
     */
    private fun getStr(list: ArrayList<String>?): String? {
        if (list != null && list.isNotEmpty()) {
            var string = ""
            for (item in list) {
                string += item + "、"
            }
            return string
        }
        return null
    }

    private var diseasesList: ArrayList<String>? = null
    private var diseasesDialog: ChooseJiBingShiDialog? = null
    var mDiseasesList: List<JiBingShiEntity>? = null

    /**
     * Keeps the disease options for the dialog opened in initEvent.
     */
    override fun getJiBinShiResult(result: List<JiBingShiEntity>) {
        mDiseasesList = result
    }

    /**
     * Removes the trailing separator that getStr leaves, so a、b、 shows as a、b; with no diseases
     * the field is cleared.
     */
    fun setJBS() {
        val string = getStr(diseasesList)
        if (!TextUtils.isEmpty(string)) {
            tv_jibingshi.text = string?.subSequence(0, string.length - 1).toString()
        } else {
            tv_jibingshi.text = null
        }
    }

    /**
     * Fills the views from the loaded profile and keeps it as the baseline that the pickers
     * compare against.
     */
    override fun getUserInfoResult(result: JianKangEntity?) {
        jiankanDetils = result
        if (result != null) {
            diseasesList = result.getDiseases()
            setJBS()

            // Only Male and Female fill the sex field; any other value leaves it empty, so commit
            // will later ask for a sex.
            when (result.getGender()) {
                "Male" -> tv_sex.text = "男"
                "Female" -> {
                    tv_sex.text = "女"
                }
            }
            tv_time.text = result.getBirth_date()
            if (!TextUtils.isEmpty(result.getHeight()))
                tv_height.text = result.getHeight()
            if (!TextUtils.isEmpty(result.getWeight()))
                tv_weight.text = result.getWeight()
            // A body fat of 0.0 is treated as not set and leaves the field empty.
            if (!TextUtils.isEmpty(result.getBody_fat()) && result.getBody_fat() != "0.0")
                tv_tizhi.text = result.getBody_fat()
            // The stored value unknown is treated as no blood group; other values are shown in
            // upper case.
            if (!TextUtils.isEmpty(result.getBlood_group()) && result.getBlood_group() != "unknown")
                tv_xuexing.text = result.getBlood_group()?.toUpperCase()
        }
    }

    /**
     * Builds a fresh entity from the displayed texts, so only what the views show is sent, not
     * fields copied from the loaded profile.
     */
    fun commit() {
        val sex = tv_sex.text.toString()
        val babyTime = tv_time.text.toString()
        val height = tv_height.text.toString()
        val weight = tv_weight.text.toString()
        val bloodType = tv_xuexing.text.toString()
        val info = JianKangEntity()
        info.setBirth_date(babyTime)
        when (sex) {
            "男" -> info.setGender("Male")
            "女" -> {
                info.setGender("Female")
            }
            else -> info.setGender("Unknown")
        }
        // Fields are checked in a fixed order (sex, birth date, height, weight); the first empty
        // one shows a toast and stops before any request is made.
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别", 1)
            return
        }
        if (TextUtils.isEmpty(babyTime)) {
            showToast("请选择出生日期", 1)
            return
        }
        if (TextUtils.isEmpty(height)) {
            showToast("请选择身高", 1)
            return
        }
        if (TextUtils.isEmpty(weight)) {
            showToast("请选择体重", 1)
            return
        }
        info.setHeight(height)
        info.setWeight(weight)

        // Body fat is sent even when empty, while the blood group is set only when one was chosen,
        // stored in lower case.
        info.setBody_fat(tv_tizhi.text.toString())
        if (!TextUtils.isEmpty(bloodType)) {
            info.setBlood_group(bloodType.toLowerCase())
        }
        // diseasesList may be null when nothing was loaded or chosen, and it is passed on
        // unchanged.
        info.setDiseases(diseasesList);
        // The outcome comes back through setUserInfoResult.
        presenter.setUserInfo(userId!!, info)
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_jiankang
}
