/*
 * Runs the "mine" tab. It loads the current user's profile through the presenter, shows the avatar
 * and name, and opens the profile, family, health record, WiFi test, feedback, settings, followed
 * people and weekly report screens, logging every tap but the health record one with
 * MANServiceUtils. The profile is fetched in initData, again on later resumes while none has
 * arrived, and again when the profile screen returns RESULT_OK. getUserInfoResult caches the
 * profile in userInfo and copies its fields into SpConstant. Returning OK from the weekly screen
 * asks the hosting MainActivity's presenter to refresh the unread weekly state.
 */
package com.misaria.g08android.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View

import com.misaria.g08android.R
import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.MinePresenter
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.ui.mine.family.FamilyManageListActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import com.xx.baseuilibrary.util.loadImage
import kotlinx.android.synthetic.main.fragment_mine.view.*

class MineFragment : BaseMvpFragment<PassportContracts.MineModel, PassportContracts.MineView, PassportContracts.MinePresenter>()
    , PassportContracts.MineView {
    override fun createPresenter(): PassportContracts.MinePresenter {
        return MinePresenter()
    }

    override fun initView(view: View?) {

    }

    override fun initData() {
        presenter.getUserInfo(SpConstant.userID)
    }

    // Null until the first getUserInfoResult. It is what the profile screen receives, so opening
    // that screen before the fetch returns passes null.
    private var userInfo: UserInfo? = null
    override fun initEvent(view: View) {
        requireView().tv_name.setOnClickListener {
            val intent = Intent(mContext, UserInfoActivity::class.java)
            // The nullable Serializable cast picks the Serializable overload of putExtra and lets
            // a null userInfo through.
            intent.putExtra("user_info", userInfo as java.io.Serializable?)
            startActivityForResult(
                    intent, REQUEST_CODE_1
            )
            //埋点
            MANServiceUtils.send(
                    "13-information-click", 0, "Main", null
            )
        }

        requireView().image_head.setOnClickListener {
            val intent = Intent(mContext, UserInfoActivity::class.java)
            intent.putExtra("user_info", userInfo as java.io.Serializable?)
            startActivityForResult(
                    intent, REQUEST_CODE_1
            )

            //埋点
            MANServiceUtils.send(
                    "13-information-click", 0, "Main", null
            )
        }

        requireView().tv_home_manage.setOnClickListener {
            startActivity(FamilyManageListActivity::class.java)

            //埋点
            MANServiceUtils.send(
                    "13-FamilyManage-click", 0, "Main", null
            )
        }

        //健康档案
        requireView().tv_jiankang_data.setOnClickListener {
            val intent = Intent(mContext, JianKangDataActivity::class.java)
            // The health record screen is opened with the integer extra type = 0, and no result is
            // expected back from it.
            intent.putExtra("type", 0)
            startActivity(intent)
        }

        //WiFi测试
        requireView().tv_wifi.setOnClickListener {
            startActivity(WiFiTestActivity::class.java)

            //埋点
            MANServiceUtils.send(
                    "13-WiFiTest-click", 0, "Main", null
            )
        }

        //帮助与反馈
        requireView().tv_hope.setOnClickListener {
            val intent = Intent(mContext, FeedBackListActivity::class.java)
            intent.putExtra("type", "android")
            intent.putExtra("name", "帮助与反馈")
            startActivity(intent)

            //埋点
            MANServiceUtils.send(
                    "13-FeedBackDetails-click", 0, "Main", null
            )
        }

        //设置
        requireView().tv_seting.setOnClickListener {
            startActivity(SettingActivity::class.java)

            //埋点
            MANServiceUtils.send(
                    "13-Setting-click", 0, "Main", null
            )
        }

        //我关注的人
        requireView().tv_people.setOnClickListener {
            startActivity(FocusPeopleActivity::class.java)

            //埋点
            MANServiceUtils.send(
                    "13-FocusPeople-click", 0, "Main", null
            )
        }

        //我的关注健康周报
        requireView().layou_weekly.setOnClickListener {
            val intent=Intent(mContext, WeeklyActivity::class.java)
            startActivityForResult(intent,REQUEST_CODE_3 )

            //埋点
            MANServiceUtils.send(
                    "13-WeeklyList-click", 0, "Main", null
            )
        }
    }

    override fun getUserInfoResult(result: UserInfo) {
        userInfo = result
        // A null avatar URL is stored as an empty string; the other fields are copied as they are.
        SpConstant.avatar = result.avatarUrl ?: ""
        SpConstant.phone = result.phone
        SpConstant.nickName = result.name
        SpConstant.pwd = result.isHasPassword

        requireView().image_head.loadImage(result.avatarUrl, R.mipmap.def_head_r, R.mipmap.def_head_r, true)
        requireView().tv_name.text = result.name
    }

    private var REQUEST_CODE_1 = 10001
    private var REQUEST_CODE_3 = 10003
    // Skips the refetch on the first onResume, because initData has just requested the profile.
    // Example: on the first resume isFist is true, so no request is sent and it becomes false. A
    // later resume with userInfo still null requests it again.
    private var isFist = true
    override fun onResume() {
        super.onResume()
        if (userInfo == null && !isFist)
            presenter.getUserInfo(SpConstant.userID)
        isFist = false

        // The weekly red dot is re-read on every resume, so a change made on another screen shows
        // when the user comes back.
        setUnRedViewStatus()
    }

    // Shows the red dot only while SpConstant.isUnRedWeekly is true, and removes it from the
    // layout (GONE) otherwise.
    fun setUnRedViewStatus() {
        if (SpConstant.isUnRedWeekly){
            requireView().tv_image_weekly_red.visibility=View.VISIBLE
        }else{
            requireView().tv_image_weekly_red.visibility=View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as backing out, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_1)
                presenter.getUserInfo(SpConstant.userID)
            else if (requestCode == REQUEST_CODE_3)
                (activity as MainActivity).presenter.getUnRedWeekly()
        }

    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_mine
    }
}
