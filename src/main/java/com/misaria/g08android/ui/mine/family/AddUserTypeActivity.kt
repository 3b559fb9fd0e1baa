/*
 * Offers three ways to add someone to a family group: pick from friends, pick from phone contacts,
 * or send a WeChat invitation. initData reads familyId, familyName and intentType from the
 * launching intent, and the two picker screens receive them unchanged. The WeChat path runs from a
 * confirm dialog to presenter.inviteUser(familyId), then to inviteUserResult(id), which sends a
 * webpage card to a WeChat chat. The WeChat API handle is created in initData and released in
 * onDestroy.
 */
package com.misaria.g08android.ui.mine.family

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.misaria.g08android.R
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.AddUserTypePresenter
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_family_add_user_type.*

class AddUserTypeActivity : BaseMvpActivity<FamilyContracts.AddUserTypeModel, FamilyContracts.AddUserTypeView,
        FamilyContracts.AddUserTypePresenter>(), FamilyContracts.AddUserTypeView {

    override fun createPresenter(): FamilyContracts.AddUserTypePresenter {
        return AddUserTypePresenter()
    }

    companion object {
        val FAMILY_ADD: String = "1";
        val JIANKANG_ADD: String = "2";
    }

    // These three stay null when the launching intent lacks the extra; that null is then forwarded
    // to the picker screens as is.
    private var familyId: String? = null;//家庭id
    private var familyName: String? = null;
    private var intentType: String? = null;

    // Nullable, so sendReq and detach are simply skipped if the handle was never created.
    private var mWeiXin: IWXAPI? = null

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        // The status bar is transparent, so this spacer is sized to the bar's height to push the
        // content below it.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
    }

    override fun initData() {
        mWeiXin = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)

        familyId = intent.getStringExtra("familyId");
        familyName = intent.getStringExtra("familyName");
        intentType = intent.getStringExtra("intentType");
        // A missing familyName is concatenated as the text "null" in the title.
        tv_tab_title.setText("添加到“"+familyName+"”")
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        tv_1.setOnClickListener {
            startActivity(Intent(mContext,AddUserListActivity::class.java).apply {
                putExtra("familyId",familyId);
                putExtra("familyName",familyName);
                putExtra("intentType",intentType);
            })
        }//从好友中选择
        tv_2.setOnClickListener {
            startActivity(Intent(mContext,AddUserToPhoneActivity::class.java).apply {
                putExtra("familyId",familyId);
                putExtra("familyName",familyName);
                putExtra("intentType",intentType);
            })
        }//通讯录中选择
        tv_3.setOnClickListener { weixinJoinDialog.show()}//微信邀请
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_family_add_user_type
    }

    // Lazy, so the dialog is built on the first tap, after initData has set familyId. Only which
    // == 1 calls the presenter, and familyId!! throws if the intent carried no familyId.
    private val weixinJoinDialog by lazy {
        CommonDialog(mContext, true, "微信添加",
                "若被邀请人未注册过心相随账号，建议您通过手机号邀请帮他一键注册，添加至家庭组", "取消", "发送微信邀请")
        { which ->if (which == 1) {presenter.inviteUser(familyId!!)}}
    }

    // Called with the invitation id from the presenter. The id is appended to a debug or release
    // host, chosen by AppUtils.isAppDebug().
    override fun inviteUserResult(id: String) {//家庭邀请接口
        var web = WXWebpageObject()
        if (AppUtils.isAppDebug()) {
            web.webpageUrl =
                 "https://test.weixin.invite-host.example/invitation-app/"+id
        } else {
            web.webpageUrl =
                "https://weixin.invite-host.example/invitation-app/"+id
        }
        LogUtils.d(web.webpageUrl)
        var msg = WXMediaMessage(web);
        msg.title = "加入我的家庭组，让我守护你的每日健康 ";
        msg.description = "心相随健康大数据平台";
        var bitmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_logo)
        val thumbBmp: Bitmap = bitmap

        // The logo is encoded as PNG, which is lossless, so the quality argument has no effect.
        val thumbData: ByteArray = ConvertUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG, 100)

        msg.thumbData = thumbData
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.openId = SpConstant.getOpenId()
        // If mWeiXin is null, nothing is sent and no error is reported.
        mWeiXin?.sendReq(req)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWeiXin != null) {
            mWeiXin!!.detach()
        }
    }

}
