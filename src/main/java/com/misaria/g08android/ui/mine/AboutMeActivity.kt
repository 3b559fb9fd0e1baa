/*
 * Shows the About screen: the installed version name, four rows that open fixed pages in
 * WebViewActivity, and a manual update check. In release builds the update button asks the
 * presenter for the latest version, while debug builds only show a toast. The presenter replies
 * through updateResult, which compares version codes. It then either offers a download dialog or
 * reports that the app is already current.
 */
package com.misaria.g08android.ui.mine

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.misaria.g08android.mvp.presenter.AppUpdataPresenter
import com.misaria.g08android.utils.UpdataAppUtils
import com.misaria.g08android.web.WebViewActivity
import com.en.libcommon.dialog.CommonDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils

class AboutMeActivity:BaseMvpActivity<CommonContracts.AppUpdataModel,CommonContracts.AppUpdataView,CommonContracts.AppUpdataPresenter>(),
    CommonContracts.AppUpdataView {
    override fun createPresenter(): CommonContracts.AppUpdataPresenter {
        return AppUpdataPresenter()
    }

    override fun initView() {
        super.initView()
        // The title is left blank on this screen.
        findViewById<TextView>(R.id.tv_tab_title).text = ""
        BarUtils.setStatusBarColor(this,0)
        if (MyUtils.getDarkModeStatus(mContext))
            BarUtils.setStatusBarLightMode(this,false)
        else
            BarUtils.setStatusBarLightMode(this,true)
        findViewById<View>(R.id.view_status_bar).setWidthHeight(findViewById<View>(R.id.view_status_bar).width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        // The name is appended directly after "Version" with no space; for example, 1.2.0 is shown
        // as "Version1.2.0".
        findViewById<TextView>(R.id.tv_version_name).text = "Version${AppUtils.getAppVersionName()}"


    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.bnt_updata).setOnClickListener {
            // Debug builds never query the server; only non-debug builds call updateCheck, which
            // later leads to updateResult.
            if (AppUtils.isAppDebug()){
                showToast("内网暂不支持",true)
            }else {
                presenter.updateCheck()
            }
        }

        // Each row passes a title and a fixed page address to WebViewActivity; tv_1 and tv_2 open
        // the same address under different titles.
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
            WebViewActivity.start(mContext,"功能介绍","http://static.vendor.example/g08/eula/function-introduction.html")
        }
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            WebViewActivity.start(mContext,"声明","https://static.vendor.example/g08/eula/service-statement.html")
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            WebViewActivity.start(mContext,"软件许可及服务协议","https://static.vendor.example/g08/eula/service-statement.html")
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            WebViewActivity.start(mContext,"隐私政策","https://webview.vendor-app.example/privacy/app/v2")
        }


    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun updateResult(entity: AppUpdateEntity) {
        // The comparison is strict, so equal codes count as current: an installed 12 against a
        // server 13 shows the dialog, and 13 against 13 shows the toast.
        if (AppUtils.getAppVersionCode()<entity.version_code){
            // The server's remark text is used as the dialog body.
            CommonDialog(mContext,true,"版本更新",entity.remark,"取消","立即更新"
            ) { position ->
                when(position){
                    0->{

                    }
                    1->{
                        // Position 1 hands the server's download_url to UpdataAppUtils.update.
                        UpdataAppUtils.update(mContext,false,entity.download_url)
                    }
                }
            }.show()
        }else{
            showToast("当前为最新版本")
        }

    }


}
