/*
 * Settings screen with account and about links, a logout button and a font switch stored in
 * SpConstant.isFont. Logout is confirmed in a dialog and sent to presenter.exitLogin(). The
 * presenter answers through exitSuccess, which resets analytics, stored preferences and push
 * state, then opens the login screen. Toggling the font switch saves the choice at once and may
 * offer a full app restart.
 */
package com.misaria.g08android.ui.mine

import android.content.Intent
import android.graphics.Color

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.man.MANServiceProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.SettingPresenter
import com.misaria.g08android.ui.login.LoginActivity
import com.misaria.g08android.ui.login.SplashActivity
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.FontCompatUtils
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_setting.*
import kotlin.system.exitProcess

/**
 * 设置
 */
class SettingActivity : BaseMvpActivity<PassportContracts.SettingModel, PassportContracts.SettingView, PassportContracts.SettingPresenter>(), PassportContracts.SettingView {
    /**
     * Stays false until initView has applied the saved switch state, so that setChecked call never
     * counts as a user change in the listener.
     */
    private var isCheckedChange: Boolean = false

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun createPresenter(): PassportContracts.SettingPresenter {
        return SettingPresenter()
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "设置"
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // In dark mode the status bar's light mode is turned off, and otherwise it is turned on,
        // to suit the transparent bar over the current theme.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Only the height changes, to the system status bar height. With the bar transparent, this
        // spacer keeps the content below it.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        switch_get.setChecked(SpConstant.isFont)
        isCheckedChange = true
    }

    /**
     * Created on first use. Only operate == 1, the "确认" button, starts logout. Any other value
     * just closes the dialog.
     */
    private val exitDialog: CommonDialog by lazy {
        CommonDialog(
            mContext,
            false,
            "温馨提示",
            "请您确认是否要退出登录?",
            "取消",
            "确认",
            { operate: Int ->
                if (operate == 1) {
                    presenter.exitLogin()
                }
            }
        )
    }
    private val recreateActivityDialog: CommonDialog by lazy {
        CommonDialog(
            mContext,
            false,
            "温馨提示",
            "当前你的设置已改变，立即生效需重启软件?",
            "稍后重启",
            "重启",
            { operate: Int ->
                if (operate == 1) {
                    // All activities are finished and SplashActivity is started as a new task from
                    // the application context. Then exitProcess(0) kills the process, so the next
                    // run starts fresh with the saved font setting.
                    ActivityUtils.finishAllActivities()
                    val intent = Intent(Utils.getApp(), SplashActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    ActivityUtils.startActivity(intent)
                    exitProcess(0)
                }
            }
        )
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_account.setOnClickListener {
            startActivity(AccountSafetyActivity::class.java)
        }
        tv_about.setOnClickListener {
            startActivity(AboutMeActivity::class.java)
        }
        btn_exit.setOnClickListener {
            exitDialog.show()
        }
        switch_get.setOnCheckedChangeListener { _, isChecked ->
            if (isCheckedChange) {
                //需重启
                SpConstant.isFont = isChecked
                // The preference is already saved at this point. The restart prompt appears only
                // when the current scale is not exactly 1f, for example 1.15. At 1f the change is
                // saved silently.
                if (FontCompatUtils.getFontScalePercent() != 1f) {
                    recreateActivityDialog.show()
                }
            }
        }
    }

    /**
     * View callback called after the presenter's exitLogin finishes. The analytics account is
     * reset to empty strings before local data is wiped.
     */
    override fun exitSuccess() {
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "")
        clearSP()
        JPushInterface.clearAllNotifications(this)
        JPushInterface.setAlias(mContext, 0, null)
        ActivityUtils.finishAllActivities()
        startActivity(LoginActivity::class.java)

    }

    /**
     * Order matters here. Kept values must be read before clear(), because reading them afterwards
     * would return defaults. fistLogin is not restored but forced to false.
     */
    private fun clearSP() {
        //清空前保存需保留的设置，清空后写回
        val isShowUpdateDialog = SpConstant.isShowUpdateDialog
        val updateTime = SpConstant.updateTime
        val updateVersionCode = SpConstant.updateVersionCode
        val fistJoin = SpConstant.isFistInJoin
        val fistWC = SpConstant.isFistWCData
        val font = SpConstant.isFont
        val fistJianKang = SpConstant.isFistJianKangData
        SPUtils.getInstance().clear()
        SpConstant.isShowUpdateDialog = isShowUpdateDialog
        SpConstant.updateTime = updateTime
        SpConstant.updateVersionCode = updateVersionCode
        SpConstant.isFistInJoin = fistJoin
        SpConstant.isFistWCData = fistWC
        SpConstant.fistLogin = false
        SpConstant.isFont = font
        SpConstant.isFistJianKangData = fistJianKang
    }
}
