/*
 * Shows one family member's history of a single health reading as a paged list, and lets the user
 * add a new reading by hand. The sensor_type extra picks which reading. The base list activity
 * calls loadListData, which asks the presenter for a page of records; the presenter replies
 * through emptyDataResult and, after a manual entry is saved, through inputResult. Tapping the
 * right header text opens a picker that matches sensor_type; each picker writes its choice into
 * one of the m-prefixed string fields and calls commit. commit packs every non-empty field, the
 * current time and the member id into a JianKangInputEntity for the presenter, and on success the
 * fields are cleared and the list reloads from page one.
 */
package com.misaria.g08android.ui.jiankang

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.picker.SinglePicker

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.adapter.JianKangHistoryAdapter
import com.misaria.g08android.entity.FamilyAddMemberEntity
import com.misaria.g08android.entity.JianKangHistoryEntity
import com.misaria.g08android.entity.JianKangInputEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.JiankangInputDataListPresenter
import com.misaria.g08android.widget.ChooseXueyaDialog
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadListActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_jiankang_input_data_list.*

class JiankangInputDataListActivity : BaseMvpLoadListActivity<JianKangHistoryEntity, JianKangContracts.JiankangInputDataListModel, JianKangContracts.JiankangInputDataListView, JianKangContracts.JiankangInputDataListPresenter>(), JianKangContracts.JiankangInputDataListView {

    // Pending manual readings, kept as display strings until commit parses them; each picker sets
    // only its own field, and cleneData resets them all after a successful save.
    private var mXueYa: String? = null
    private var mXinLv: String? = null
    private var mXueYang: String? = null
    private var mTiWen: String? = null
    private var mHuXiLv: String? = null
    private var mXueTang: String? = null
    // Member whose records are shown; its id keys every list request and is sent as userId with
    // each new reading.
    private var mMembers: FamilyAddMemberEntity.Members? = null
    // Code supplied by the caller that selects the column titles, the picker and the list queried:
    // "17", "18", "21", "22", "23" or "resp_rate".
    private var sensor_type: String? = null
    // Records requested per page; mPage from the base class supplies the page number.
    private var pageSize = 15

    // Returning true turns on paging, so the base class calls loadListData again with a later
    // mPage as the user scrolls.
    override fun openLoadMore(): Boolean {
        return true
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_jiankang_input_data_list
    }

    override fun createPresenter(): JianKangContracts.JiankangInputDataListPresenter {
        return JiankangInputDataListPresenter()
    }

    override fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun getEmptyView(): Int {
        return R.layout.view_empty_dd
    }

    override fun createAdapter(): BaseQuickAdapter<JianKangHistoryEntity, BaseViewHolder> {
        return JianKangHistoryAdapter()
    }

    override fun loadListData(isRefresh: Boolean) {
        // Both sensor_type and the member id are forced non-null, so this must run only after
        // initData has read the intent extras; otherwise it throws.
        presenter.getDataList(sensor_type!!, mMembers?.id!!, mPage, pageSize, isRefresh)
    }

    override fun initView() {
        super.initView()
        tv_right.text = "手动录入"
        tv_right.visibility = View.VISIBLE
        BarUtils.setStatusBarColor(this , Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this , true)
        // Sizes the placeholder view to the status bar height so the header sits below the
        // transparent status bar.
        view_status_bar.setWidthHeight(view_status_bar.width , BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        super.initData()
        sensor_type = intent.getStringExtra("sensor_type")
        // The cast is non-nullable, so starting the screen without the mMembers extra throws here.
        mMembers = intent.getSerializableExtra("mMembers") as FamilyAddMemberEntity.Members
        image_head.loadImage(mMembers?.avatarUrl , R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        // A non-null remark is shown in preference to the member's name.
        if (mMembers?.remark == null){
            tv_name.text = mMembers?.name
        }else{
            tv_name.text = mMembers?.remark
        }

        // An unknown sensor_type leaves both titles unchanged, but the list still loads.
        when (sensor_type) {
            "18" -> {
                tv_tab_title.text = "血压"
                tv_title.text = "高压/低压(mmHg)"

            }
            "17" -> {
                tv_tab_title.text = "心率"
                tv_title.text = "心率(bpm)"

            }
            "21" -> {
                tv_tab_title.text = "血糖"
                tv_title.text = "血糖(mmol/L)"

            }
            "22" -> {
                tv_tab_title.text = "血氧"
                tv_title.text = "血氧(%)"

            }
            "23" -> {
                tv_tab_title.text = "体温"
                tv_title.text = "体温(℃)"

            }
            "resp_rate" -> {
                tv_tab_title.text = "呼吸率"
                tv_title.text = "呼吸率(bpm)"

            }
        }
        // Runs last because loadListData needs sensor_type and mMembers, which are set above.
        loadData(true)
    }

    override fun initEvent() {
        super.initEvent()
        iv_back.setOnClickListener {
            finish()
        }
        tv_right.setOnClickListener {
            // Uses the same codes as the titles; for any other code the button does nothing.
            when (sensor_type) {
                "18" -> {
                    //血压录入
                    showXueYaDialog()
                }
                "17" -> {
                    //心率
                    showSingeDialog("17")
                }
                "21" -> {
                    //血糖录入
                    showXueTangDialog()
                }
                "22" -> {
                    //血氧
                    showSingeDialog("22")
                }
                "23" -> {
                    //体温
                    showTemperatureDialog()
                }
                "resp_rate" -> {
                    //呼吸率
                    showSingeDialog("resp_rate")
                }
            }
        }
    }

    // Builds one record from every non-empty pending field. The other fields are normally null
    // after cleneData, so usually only the value just picked is sent.
    private fun commit() {
        val jianKangInputEntity = JianKangInputEntity()
        if (!TextUtils.isEmpty(mXueYa)) {
            // Splits at the first slash: for "120/80" the part before it goes to systolic ("120")
            // and the part after it to diastolic ("80"). The slash is always present because
            // showXueYaDialog builds the string that way.
            val indexOf = mXueYa!!.indexOf("/")
            var low = mXueYa!!.substring(0, indexOf)

            val indexOf2 = mXueYa!!.indexOf("/") + 1
            val length = mXueYa!!.length
            var heigth = mXueYa!!.substring(indexOf2, length)

            jianKangInputEntity.systolic = low
            jianKangInputEntity.diastolic = heigth
        }
        if (!TextUtils.isEmpty(mXinLv)) {
            jianKangInputEntity.heart_rate = mXinLv
        }
        if (!TextUtils.isEmpty(mXueYang)) {
            jianKangInputEntity.spo2 = mXueYang
        }
        if (!TextUtils.isEmpty(mTiWen)) {
            jianKangInputEntity.temperature = mTiWen
        }
        if (!TextUtils.isEmpty(mHuXiLv)) {
            jianKangInputEntity.respiration = mHuXiLv
        }
        if (!TextUtils.isEmpty(mXueTang)) {
            val bloodSugarBean = JianKangInputEntity.Blood()
            // Cuts the label and its following space off by length: "空腹" is two characters, so
            // substring(3) turns "空腹 5.6" into "5.6". The after-meal labels are five characters,
            // so substring(6) is used. Any other text falls into the last branch.
            if (mXueTang!!.contains("空腹")) {
                bloodSugarBean.text = "空腹"
                bloodSugarBean.value = mXueTang?.substring(3)
            } else if (mXueTang!!.contains("饭后1小时")) {
                bloodSugarBean.text = "饭后1小时"
                bloodSugarBean.value = mXueTang?.substring(6)
            } else {
                bloodSugarBean.text = "饭后2小时"
                bloodSugarBean.value = mXueTang?.substring(6)
            }

            jianKangInputEntity.bloodSugar = bloodSugarBean
        }
        // Rebuilds a timestamp from the current time string. It keeps the part before the last
        // space, then the characters after that space up to the last three, then the final two
        // characters. For a time part "08:30:15", hours1 becomes "08:30" and month becomes "15",
        // which gives the date plus " 08:30:15".
        val nowString = TimeUtils.getNowString()
        val indexOf = nowString.lastIndexOf(" ")
        val month = nowString.substring(nowString.length-2)
        val hours = nowString.substring(indexOf, nowString.length - 3)
        val hours1 = hours.trim()

        val year = nowString.substring(0, indexOf)
        val  year1 = year.trim()
        jianKangInputEntity.time = year1 + " " + hours1 + ":" + month

        jianKangInputEntity.userId = mMembers?.id

        // The presenter reports success through inputResult.
        presenter.inputJianKangData(jianKangInputEntity)
    }

    /**
     * 血压录入
     */
    private fun  showXueYaDialog(){
        // Passes the two nulls straight to ChooseXueyaDialog; its callback joins the two chosen
        // numbers with a slash, the form that commit splits.
        val dialog = ChooseXueyaDialog(mContext, null, null  , {
            leftNum, rightNum ->
            mXueYa = "$leftNum/$rightNum"
            commit()
        })
        dialog.show()
    }

    /**
     * 心率录入
     * 呼吸率录入
     * 血氧录入
     */
    private fun showSingeDialog(dialogType: String) {
        // Choices are whole numbers held as strings; an unmatched dialogType leaves the list
        // empty, though only the three handled codes are passed in.
        val datas = java.util.ArrayList<String>()
        when (dialogType) {
            "17" -> {
                for (i in 20..220) {
                    datas.add(i.toString())
                }
            }
            //呼吸率
            "resp_rate" -> {
                for (i in 1..30) {
                    datas.add(i.toString())
                }
            }
            //血氧
            "22" -> {
                for (i in 80..100) {
                    datas.add(i.toString())
                }
            }
        }
        val numberPicker = SinglePicker<String>(this, datas)
        numberPicker.setCanLoop(false)
        numberPicker.setLineVisible(true)
        numberPicker.setLineColor(ContextCompat.getColor(mContext, R.color.numberPicker_lin)) //线颜色
        numberPicker.setTextSize(20)
        numberPicker.setSubmitTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.main_color
            )
        )
        numberPicker.setOuterLabelEnable(true)
        //设置被选中的文字颜色
        numberPicker.setSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorBlack
            )
        )
        numberPicker.setUnSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorGray
            )
        )

        when (dialogType) {
            "17" -> {
                // Preselects a default inside each range: 75 in 20..220, 12 in 1..30 and 97 in
                // 80..100. indexOf finds it because the same loops above built datas.
                numberPicker.selectedIndex = datas.indexOf("75")
                numberPicker.setTitleText("心率(bpm)")
            }
            //呼吸率
            "resp_rate" -> {
                numberPicker.selectedIndex = datas.indexOf("12")
                numberPicker.setTitleText("呼吸率(bpm)")
            }
            //血氧
            "22" -> {
                numberPicker.selectedIndex = datas.indexOf("97")
                numberPicker.setTitleText("血氧(%)")

            }
        }
        // Stores the picked string unchanged and submits it at once, so each confirm sends one
        // reading.
        numberPicker.setOnItemPickListener { _, item ->
            when (dialogType) {
                "17" -> {
                    mXinLv = item
                    commit()
                }
                //呼吸率
                "resp_rate" -> {
                    mHuXiLv = item
                    commit()
                }
                //血氧
                "22" -> {
                    mXueYang = item
                    commit()
                }
            }
        }
        numberPicker.show()
    }

    // Two columns, whole degrees 34..42 and one decimal digit 0..9, joined with a dot; the picker
    // opens on 36.0.
    private fun showTemperatureDialog() {
        //体温录入
        val linkagePicker = LinkagePicker(this, object : LinkagePicker.DataProvider {
            override fun provideFirstData(): MutableList<String> {
                return getFirstData("23")
            }

            override fun provideSecondData(firstIndex: Int): MutableList<String> {
                return getSecondData()
            }

            override fun provideThirdData(
                firstIndex: Int,
                secondIndex: Int
            ): MutableList<String>? {
                return null
            }

            // Returning true makes the picker use only the first two columns, which is why
            // provideThirdData returns null.
            override fun isOnlyTwo(): Boolean {
                return true
            }

        })
        linkagePicker.setCanLoop(false)
        linkagePicker.setLabel(".", "")
        linkagePicker.setTitleText("体温(℃)")
        // Rebuilds the lists only to look up indexes; these match the provider's lists because the
        // same functions build both.
        linkagePicker.setSelectedIndex(
            getFirstData("23").indexOf("36"),
            getSecondData().indexOf("0")
        )

        linkagePicker.setLineVisible(true)
        linkagePicker.setLineColor(
            ContextCompat.getColor(
                mContext,
                R.color.numberPicker_lin
            )
        )
        linkagePicker.setTextSize(20)
        linkagePicker.setSubmitTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.main_color
            )
        )
        linkagePicker.setOuterLabelEnable(true)
        //设置被选中的文字颜色
        linkagePicker.setSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorBlack
            )
        )
        linkagePicker.setUnSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorGray
            )
        )
        // Confirming 36 and 5 stores "36.5"; the third value is not used.
        linkagePicker.setOnMoreItemPickListener { first, second, third ->
            mTiWen = "$first.$second"
            commit()
        }
        linkagePicker.show()
    }

    // Three columns: a meal-timing label, the whole part 2..33 and one decimal digit 0..9.
    private fun showXueTangDialog() {
        //三级联动
        val dataProvider = object : LinkagePicker.DataProvider {
            override fun provideFirstData(): MutableList<String> {
                return getFirstData("21")
            }

            override fun provideSecondData(firstIndex: Int): MutableList<String> {
                return getXueTangSecondData()
            }

            override fun provideThirdData(
                firstIndex: Int,
                secondIndex: Int
            ): MutableList<String> {
                return getSecondData()
            }

            override fun isOnlyTwo(): Boolean {
                return false
            }

        }
        val linkagePicker = LinkagePicker(this, dataProvider)
        linkagePicker.setCanLoop(false)
        //设置显示权重
        linkagePicker.setWeightEnable(true)
        // Gives the label column more width than the two number columns.
        linkagePicker.setColumnWeight(0.4f, 0.3f, 0.3f)
        linkagePicker.setLabel(" ", " . ", " ")
        // The test compares a literal with itself, so the condition is false and a stays 0; the
        // first column therefore opens on its first label.
        var a = 0
        if (!"空腹".contains("空腹")) {
            a = if ("空腹".contains("1小时")) {
                1
            } else {
                2
            }
        }
        linkagePicker.setTitleText("血糖(mmol/L)")
        // "2" is at index 0 and "8" at index 8, so the picker opens at 2.8.
        linkagePicker.setSelectedIndex(
            a,
            getXueTangSecondData().indexOf("2"),
            getSecondData().indexOf("8")
        )

        linkagePicker.setLineVisible(true)
        linkagePicker.setLineColor(
            ContextCompat.getColor(
                mContext,
                R.color.numberPicker_lin
            )
        )
        linkagePicker.setTextSize(20)
        linkagePicker.setSubmitTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.main_color
            )
        )
        linkagePicker.setOuterLabelEnable(true)
        //设置被选中的文字颜色
        linkagePicker.setSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorBlack
            )
        )
        linkagePicker.setUnSelectedTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.colorGray
            )
        )
        // The decimal column is overridden at both ends: 33 always becomes 33.0 and 2 always
        // becomes 2.8, so stored values run from 2.8 to 33.0. Otherwise the fasting label with 5
        // and 6 stores "空腹 5.6", which commit splits back into label and value.
        linkagePicker.setOnMoreItemPickListener { first, second, third ->
            if (second.toString() == "33") {
                mXueTang = "$first $second.0"
            } else if (second.toString() == "2") {
                mXueTang = "$first $second.8"
            } else {
                mXueTang = "$first $second.$third"
            }

            commit()
        }
        linkagePicker.show()
    }

    // Builds the first-column list for a code; any other code gives an empty list.
    private fun getFirstData(type: String): MutableList<String> {
        val firstData = java.util.ArrayList<String>()
        when (type) {
            "21" -> {
                firstData.add("空腹")
                firstData.add("饭后1小时")
                firstData.add("饭后2小时")
            }
            "23" -> {
                for (i in 34..42) {
                    firstData.add(i.toString())
                }
            }
            "resp_rate" -> {
                for (i in 1..30) {
                    firstData.add(i.toString())
                }
            }
        }
        return firstData
    }

    // Single decimal digits 0..9, shared by the temperature and blood-sugar pickers.
    private fun getSecondData(): MutableList<String> {
        val secondDta = java.util.ArrayList<String>()
        for (i in 0..9) {
            secondDta.add(i.toString())
        }
        return secondDta
    }

    // Whole-number part for the blood-sugar picker, 2..33.
    private fun getXueTangSecondData(): MutableList<String> {
        val secondDta = java.util.ArrayList<String>()
        for (i in 2..33) {
            secondDta.add(i.toString())
        }
        return secondDta
    }

    // Clears the pending values so the next commit does not resend an earlier reading.
    private fun cleneData() {
        mXueYa = null
        mXinLv = null
        mXueYang = null
        mTiWen = null
        mHuXiLv = null
        mXueTang = null
    }

    override fun inputResult() {
        // RESULT_OK tells the launching screen that data changed.
        setResult(Activity.RESULT_OK)
        showToast("录入成功", 0)
        // Resets to page one and reloads with refresh set to true, so the list is replaced
        // starting from its first page.
        mPage = 1 //初始化
        presenter.getDataList(sensor_type!!, mMembers?.id!!, mPage, pageSize, true)
        cleneData()
    }

    // Hides the column-title row when the list is empty and shows it again otherwise.
    override fun emptyDataResult(isEmpty: Boolean) {
        if (isEmpty) {
            layou_title.visibility = View.GONE
        } else {
            layou_title.visibility = View.VISIBLE
        }
    }


}
