/*
 * Collects a new user's sex, birth date, height, weight and optional body-fat value through wheel
 * pickers, then sends them to the presenter as a JianKangEntity. Each field is a text view that
 * opens a picker when tapped and is filled in from that picker's callback. Four text watchers
 * recheck whether the confirm button is enabled whenever sex, birth date, height or weight
 * changes. Confirm runs commit(), which validates the fields, maps them onto the entity and calls
 * presenter.setUserInfo. Both the setUserInfoResult callback and the skip link mark the user
 * logged in, clear the first-input flag, set the push alias and move to MainActivity.
 */
package com.misaria.g08android.ui.login

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnMoreItemPickListener
import cn.addapp.pickers.picker.DatePicker
import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.picker.SinglePicker
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JianKangInfoPresenter
import com.misaria.g08android.ui.MainActivity
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_fist_inputdata.*

import java.util.ArrayList
import java.util.Calendar

/**
 * <p>
 * 首次输入数据，完善个人信息
 */
class FistInputDataActivity  : BaseMvpActivity<JianKangContracts.JianKangInfoModel, JianKangContracts.JianKangInfoView, JianKangContracts.JianKangInfoPresenter>() ,JianKangContracts.JianKangInfoView{


    /**
     * Builds the presenter whose setUserInfo call commit() uses.
     */
    override fun createPresenter(): JianKangContracts.JianKangInfoPresenter {
        return JianKangInfoPresenter()
    }

    /**
     * Picker type codes. showSingeDialog and showTizhiOrWeightDialog compare the code they receive
     * against these by value to choose the option list, the default selection, the title and the
     * view the pick is written to.
     */
    private var SEX_TYPE: Int =0
    private val HEIGHT_TYPE = 1
    private val WEIGHT_TYPE = 2
    private val XUEXING_TYPE = 3
    private val TIZHI_TYPE = 4

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_fist_inputdata
    }

    /**
     * Makes the status bar transparent. Light mode (dark icons) is used only when the system is
     * not in dark mode, so the icons contrast with the background.
     */
    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
    }

    /**
     * Connects every tap target to its picker or action. Body fat opens a picker but is not part
     * of the confirm-button check, so it stays optional.
     */
    override fun initEvent() {
        bnt_confirm.setOnClickListener { commit() }

        tv_age.setOnClickListener {
            showDataDialog()
        }

        tv_height.setOnClickListener {
            showSingeDialog(HEIGHT_TYPE)
        }

        tv_weight.setOnClickListener {
            showTizhiOrWeightDialog(WEIGHT_TYPE)
        }

        tv_tizhi.setOnClickListener {
            showTizhiOrWeightDialog(TIZHI_TYPE)
        }

        tv_sex.setOnClickListener {
            showSingeDialog(SEX_TYPE)
        }

        // Skip path: sets the same flags and push alias as setUserInfoResult, then leaves without
        // sending anything to the presenter.
        tv_next.setOnClickListener {
            SpConstant.setLogin(true)
            SpConstant.setFistInputData(false)
            JPushInterface.setAlias(mContext, 0, SpConstant.getUserID());
            startActivityThenFinishSelf(MainActivity::class.java)
        }

        // The four watchers below share one rule: confirm is enabled with the normal background
        // only when the sex, birth date, height and weight texts are all non-empty; otherwise it
        // is disabled and grey. Each watcher reads its own field from the Editable and the other
        // three from the views, so the rule holds whichever field changes last.
        tv_sex.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                val sex = p0.toString()
                val birthday = tv_age.text.toString()
                // The local named weight holds tv_height's text and height holds tv_weight's. The
                // emptiness check treats both the same way, so the result does not change.
                val weight = tv_height.text.toString()
                val height = tv_weight.text.toString()
                if(TextUtils.isEmpty(birthday)||TextUtils.isEmpty(sex)||TextUtils.isEmpty(weight)||TextUtils.isEmpty(height)){
                    bnt_confirm.isEnabled = false
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg_gray)
                }else{
                    bnt_confirm.isEnabled = true
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        tv_age.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                val birthday = p0.toString()
                val sex = tv_sex.text.toString()
                val weight = tv_height.text.toString()
                val height = tv_weight.text.toString()
                if(TextUtils.isEmpty(birthday)||TextUtils.isEmpty(sex)||TextUtils.isEmpty(weight)||TextUtils.isEmpty(height)){
                    bnt_confirm.isEnabled = false
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg_gray)
                }else{
                    bnt_confirm.isEnabled = true
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        tv_height.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                val weight = p0.toString()
                val birthday = tv_age.text.toString()
                val sex = tv_sex.text.toString()
                val height = tv_weight.text.toString()
                if(TextUtils.isEmpty(birthday)||TextUtils.isEmpty(sex)||TextUtils.isEmpty(weight)||TextUtils.isEmpty(height)){
                    bnt_confirm.isEnabled = false
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg_gray)
                }else{
                    bnt_confirm.isEnabled = true
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        tv_weight.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                val height = p0.toString()
                val sex = tv_sex.text.toString()
                val weight = tv_height.text.toString()
                val birthday = tv_age.text.toString()
                if(TextUtils.isEmpty(birthday)||TextUtils.isEmpty(sex)||TextUtils.isEmpty(weight)||TextUtils.isEmpty(height)){
                    bnt_confirm.isEnabled = false
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg_gray)
                }else{
                    bnt_confirm.isEnabled = true
                    bnt_confirm.setBackgroundResource(R.drawable.app_btn_bg)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun initData() {

    }

    /**
     * Result callback of the setUserInfo request. It marks the session logged in and the
     * first-input step done, sets the push alias from the stored user ID with sequence 0, and
     * replaces this screen with MainActivity.
     */
    override fun setUserInfoResult() {
        SpConstant.setLogin(true)
        SpConstant.setFistInputData(false)
        JPushInterface.setAlias(mContext, 0, SpConstant.getUserID());
        startActivityThenFinishSelf(MainActivity::class.java)
    }

    /**
     *@desc： 提交个人信息
     */
    private fun commit() {
        // As in the watchers, weight holds the height view's text and height holds the weight
        // view's. Below they are assigned so that entity.height gets the height view and
        // entity.weight gets the weight view.
        val sex = tv_sex.text.toString()
        val birthday = tv_age.text.toString()
        val weight = tv_height.text.toString()
        val height = tv_weight.text.toString()
        val tizhi = tv_tizhi.text.toString()
        // Checks run in the order sex, birth date, height, weight and stop at the first empty
        // field with a long toast. Body fat is not checked.
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别",Toast.LENGTH_LONG)
            return
        }
        if(TextUtils.isEmpty(birthday)){
            showToast("请选择年龄",Toast.LENGTH_LONG)
            return
        }
        if (TextUtils.isEmpty(weight)) {
            showToast("请选择身高",Toast.LENGTH_LONG)
            return
        }
        if(TextUtils.isEmpty(height)){
            showToast("请选择年体重",Toast.LENGTH_LONG)
            return
        }
        val jianKangEntity = JianKangEntity()
        jianKangEntity.birth_date = birthday
        // Only the two picker labels map to Male or Female. Any other text, which the sex picker
        // does not produce, is sent as Unknown.
        when (sex) {
            "男" -> {
                jianKangEntity.gender = "Male"
            }
            "女" -> {
                jianKangEntity.gender = "Female"
            }
            else -> {
                jianKangEntity.gender = "Unknown"
            }
        }
        if(!TextUtils.isEmpty(weight)){
            jianKangEntity.height = weight
        }
        if(!TextUtils.isEmpty(height)){
            jianKangEntity.weight = height
        }
        // Body fat is optional and is left unset on the entity when empty.
        if(!TextUtils.isEmpty(tizhi)){
            jianKangEntity.body_fat = tizhi
        }
        // Sends the entity with the stored user ID. Navigation happens only in setUserInfoResult,
        // not here.
        presenter.setUserInfo(SpConstant.getUserID(), jianKangEntity)

    }

    /**
     * Opens a one-column picker whose string options depend on dialogType: the two sex labels,
     * heights 50 to 250, weights 10 to 200 as whole numbers, or the four blood groups. The chosen
     * string is copied into the matching view for sex, height or weight.
     */
    private fun showSingeDialog(dialogType: Int) {
        val list: ArrayList<String> = java.util.ArrayList()
        if (dialogType == SEX_TYPE) {
            list.add("男")
            list.add("女")
        } else if (dialogType == HEIGHT_TYPE) {
            // Gives 201 entries where index = height - 50, so "175" is index 125 and "160" is
            // index 110.
            for (i in 50..250) {
                list.add(i.toString())
            }
        } else if (dialogType == WEIGHT_TYPE) {
            for (i in 10..200) {
                list.add(i.toString())
            }
        }else if(dialogType == XUEXING_TYPE){
            list.add("A")
            list.add("B")
            list.add("AB")
            list.add("O")
        }
        val picker = SinglePicker(this, list)
        picker.setCanLoop(false)
        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext,R.color.numberPicker_lin))
        picker.setTextSize(20)
        picker.setSubmitTextColor(ContextCompat.getColor(mContext,R.color.main_color))
        picker.setOuterLabelEnable(true)
        picker.setSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorBlack))
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorGray))
        // Preselects the current value if there is one. Otherwise it defaults to the male label
        // for sex, and for height to 175 when sex is the male label and 160 in every other case,
        // including an empty sex.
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
                val sex = tv_sex.text.toString()
                if(sex == "男"){
                    picker.setSelectedIndex(list.indexOf("175"))
                }else{
                    picker.setSelectedIndex(list.indexOf("160"))
                }
            } else {
                picker.setSelectedIndex(list.indexOf(height.toDouble().toInt().toString()))
            }
            picker.setTitleText("身高(cm)")
        } else if(dialogType == WEIGHT_TYPE){
            val weight = tv_weight.text.toString()
            if (TextUtils.isEmpty(weight)) {
                val sex = tv_sex.text.toString()
                if(sex == "男"){
                    picker.setSelectedIndex(list.indexOf("65"))
                }else{
                    picker.setSelectedIndex(list.indexOf("50"))
                }
            } else {
                picker.setSelectedIndex(list.indexOf(weight))
            }
            picker.setTitleText("体重(kg)")
        }
        // The listener captures dialogType, so the picked item goes to the view of the type that
        // opened this picker. The blood-group type writes to no view.
        picker.setOnItemPickListener(object : OnItemPickListener<String?> {
            override fun onItemPicked(index: Int, item: String?) {
                if (dialogType == SEX_TYPE) {
                    tv_sex.text = item
                } else if (dialogType == HEIGHT_TYPE) {
                    tv_height.text = item
                }else if(dialogType == WEIGHT_TYPE){
                    tv_weight.text = item
                }
            }
        })
        picker.show()
    }

    /**
     *@desc：
     * 设置出生日期
     **/
    private fun showDataDialog() {
        val age = tv_age.text
        val startYear: Int
        val startMonth: Int
        val startDay: Int
        // Parses an existing birth date by fixed position: characters 0–3 are the year, 5–6 the
        // month and 8–9 the day, so "1995-03-08" gives 1995, 3, 8. The text must be at least ten
        // characters in that layout, or subSequence or toInt throws.
        if (!TextUtils.isEmpty(age)) {
            startYear = age.subSequence(0, 4).toString().trim().toInt()
            startMonth = age.subSequence(5, 7).toString().trim().toInt()
            startDay = age.subSequence(8, 10).toString().trim().toInt()
        } else {
            // With no date yet, the wheels start at 1 January 1990.
            startYear  = 1990
            startMonth = 1
            startDay  = 1
        }
        val maxYear = Calendar.getInstance()[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so the +1 turns it into a 1–12 month.
        val CurrentMonth = Calendar.getInstance()[Calendar.MONTH] + 1
        val CurrentDay = Calendar.getInstance()[Calendar.DAY_OF_MONTH]

        val picker = DatePicker(this)

        picker.setCanLoop(false)//不可循环滚动

        picker.setTopPadding(15)
        //设置固定的起至时间
        picker.setRangeStart(1920, 1, 1)
        // The range ends today, so a future birth date cannot be picked; the start is fixed at 1
        // January 1920.
        picker.setRangeEnd(maxYear, CurrentMonth, CurrentDay)
        picker.setSelectedItem(startYear, startMonth, startDay)
        picker.setWeightEnable(true)
        picker.setTitleText("出生日期")
        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext,R.color.numberPicker_lin))
        picker.setTextSize(20)
        picker.setLabel("-", "-", null, null, null)
        picker.setSubmitTextColor(ContextCompat.getColor(mContext,R.color.main_color))
        picker.setSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorBlack))
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorGray))

        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
            override fun onDatePicked(year: String?, month: String?, day: String?) {
                // Written as year, month and day joined by dashes. showDataDialog reparses this
                // text by position the next time it opens.
                tv_age.text = "$year-$month-$day"
            }
        })
        picker.setOnWheelListener(object : DatePicker.OnWheelListener {
            override fun onYearWheeled(index: Int, year: String?) {
                // When the year wheel lands on the current year, the selection jumps to today,
                // which keeps it inside the range end. Any other year jumps to 31 December of that
                // year.
                if (year?.toInt() == maxYear) {
                    picker.setSelectedItem(maxYear, CurrentMonth, CurrentDay)
                } else {
                    picker.setSelectedItem(year?.toInt()!!, 12, 31)
                }
            }

            override fun onMonthWheeled(index: Int, month: String?) {

            }

            override fun onDayWheeled(index: Int, day: String?) {

            }
        })

        picker.show()
    }

    /**
     * 体重或体脂选择框
     */
    private fun showTizhiOrWeightDialog(type: Int) {
        // Two-column data. The first column is the integer part from getFirstData(type). The
        // second is the tenths digit 0–9, the same list whatever the first index. isOnlyTwo
        // returning true and provideThirdData returning null keep the picker at two columns.
        val dataProvider = object : LinkagePicker.DataProvider {
            override fun provideFirstData(): List<String> {
                return getFirstData(type)
            }

            override fun provideSecondData(firstIndex: Int): List<String> {
                return getSecondData()
            }

            override fun isOnlyTwo(): Boolean {
                return true
            }

            override fun provideThirdData(firstIndex: Int, secondIndex: Int): List<String>? {
                return null
            }
        }

        val picker = LinkagePicker(this, dataProvider)
        picker.setCanLoop(false)
        picker.setLabel(".", "")
        //设置默认值
        var firstValue : String
        var secondValue : String
        //如果是体重
        if(type == WEIGHT_TYPE){
            val weight = tv_weight.text.toString()
            val sex = tv_sex.text.toString()
            // An empty weight defaults to 65.0 when sex is the male label and 50.0 otherwise.
            if (TextUtils.isEmpty(weight)) {
                if(sex == "男"){
                    firstValue = "65"
                }else{
                    firstValue = "50"
                }
                secondValue = "0"
            } else {
                // Splits stored text such as "65.3" at the dot into "65" and "3". The text must
                // contain a dot, which the pick callback below always writes. If indexOf returned
                // -1, substring(0, -1) would throw.
                val dianInt = weight.indexOf(".")
                firstValue = weight.substring(0,dianInt)
                secondValue = weight.substring(dianInt+1)
            }
            picker.setTitleText("体重(kg)")

        }else{
            val tizhi = tv_tizhi.text.toString()
            if (TextUtils.isEmpty(tizhi)) {
                // An empty body fat defaults to 20.0.
                firstValue = "20"
                secondValue = "0"
            } else {
                val dianInt = tizhi.indexOf(".")
                firstValue = tizhi.substring(0,dianInt)
                secondValue = tizhi.substring(dianInt+1)
            }
            picker.setTitleText("体脂(%)")
        }
        // Indexes are looked up in freshly built lists. For weight, "65" is index 55 (65 - 10);
        // for body fat, "20" is index 15 (20 - 5). The tenths digit is its own index.
        picker.setSelectedIndex(getFirstData(type).indexOf(firstValue), getSecondData().indexOf(secondValue))

        picker.setLineVisible(true)
        picker.setLineColor(ContextCompat.getColor(mContext,R.color.numberPicker_lin))
        picker.setTextSize(20)

        picker.setSubmitTextColor(ContextCompat.getColor(mContext,R.color.main_color))
        picker.setOuterLabelEnable(true)
        picker.setSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorBlack))
        picker.setUnSelectedTextColor(ContextCompat.getColor(mContext,R.color.colorGray))
        picker.setOnMoreItemPickListener(object : OnMoreItemPickListener<Any?> {
            override fun onItemPicked(first: Any?, second: Any?, third: Any?) {
                // At the top value (40 for body fat, 200 for weight) the tenths digit is dropped
                // and .0 is written, so 200 with tenths 7 becomes "200.0". The result therefore
                // never goes above the list maximum.
                if(type == TIZHI_TYPE){ //体脂
                    if(first.toString() == "40"){
                        tv_tizhi.text = "${first}.0"
                    }else{
                        tv_tizhi.text = "${first}.${second}"
                    }
                }else{ //体重
                    if(first.toString() == "200"){
                        tv_weight.text = "${first}.0"
                    }else{
                        tv_weight.text = "${first}.${second}"
                    }
                }
            }
        })
        picker.show()
    }

    /**
     * 生成体重、体脂的整数部分
     * @param type 哪个功能
     */
    private fun getFirstData(type : Int) : MutableList<String>{
        // Integer parts are 5–40 for body fat (36 entries) and otherwise 10–200 (191 entries). Any
        // type other than TIZHI_TYPE gets the weight range.
        val tempList = ArrayList<String>()
        if(type == TIZHI_TYPE){
            for(i in 5..40){
                tempList.add(i.toString())
            }
        }else{
            for(i in 10..200){
                tempList.add(i.toString())
            }
        }
        return tempList
    }

    private fun getSecondData() : MutableList<String>{
        // Tenths digits "0" to "9". Each digit's position equals its value, which lets
        // setSelectedIndex use indexOf directly.
        val list = ArrayList<String>()
        for(i in 0..9){
            list.add(i.toString())
        }
        return list
    }

    /**
     * Left empty; this screen reacts only to setUserInfoResult.
     */
    override fun getJiBinShiResult(result: List<JiBingShiEntity>) {

    }

    /**
     * Left empty, like getJiBinShiResult, to satisfy the view contract.
     */
    override fun getUserInfoResult(result: JianKangEntity?) {

    }

}
