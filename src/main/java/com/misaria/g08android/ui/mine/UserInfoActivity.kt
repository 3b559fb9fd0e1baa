/*
 * Shows the signed-in user's avatar and name, taken from a UserInfo passed in the launching
 * intent, and lets the user rename themselves or replace the avatar. Renaming sends a UserInfo
 * that carries only the id and new name through the presenter, which answers in setUserInfoResult.
 * Tapping the avatar asks for camera and storage permissions, then picDialog hands off to
 * mImageChooseHelper, which relies on onActivityResult being forwarded to it. The cropped file is
 * kept in iamgeFile, uploaded, and shown again in uploadImageSuccess. Both success paths set
 * RESULT_OK for the caller.
 */
package com.misaria.g08android.ui.mine

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.UserInfo
import com.misaria.g08android.mvp.contracts.PassportContracts
import com.misaria.g08android.mvp.presenter.UserInfoPresenter
import com.misaria.g08android.utils.GlideCacheUtil
import com.misaria.g08android.utils.ImageLoader
import com.misaria.g08android.widget.EditTextDialog
import com.misaria.g08android.widget.SelectPicDialog
import com.en.libcommon.dialog.PermissionDialog
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.ImageChooseHelper
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import java.io.File

class UserInfoActivity :
    BaseMvpActivity<PassportContracts.UserInfoModel, PassportContracts.UserInfoView, PassportContracts.UserInfoPresenter>(),
    PassportContracts.UserInfoView {
    /**
     * UserInfoPresenter receives the setUserInfo and uploadImage calls made by this screen.
     */
    override fun createPresenter(): PassportContracts.UserInfoPresenter {
        return UserInfoPresenter()
    }


    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.tv_tab_title).text = "个人资料"
        // The status bar is transparent, so its icons are set dark in light mode and light in dark
        // mode to stay readable.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext)) { //深色模式
            BarUtils.setStatusBarLightMode(this, false)
        } else { //浅色模式
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Resizes the placeholder view to the status bar height, keeping its current width, so the
        // content sits below the transparent bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(
            findViewById<View>(R.id.view_status_bar).width,
            BarUtils.getStatusBarHeight()
        )
    }

    /**
     * Stays null until initData runs; if the intent carries no user, both fields stay null.
     */
    private var userInfo: UserInfo? = null
    var userId: String? = null


    override fun initData() {
        // Casting to a nullable type turns a missing extra into null instead of throwing.
        userInfo = intent.getSerializableExtra("user_info") as UserInfo?
        userId = userInfo?.userId
        // The default head image is used both while loading and on failure, drawn as a circle.
        findViewById<ImageView>(R.id.image_head).loadImage(
            userInfo?.avatarUrl, R.mipmap.def_head_r,
            R.mipmap.def_head_r, true
        )
        findViewById<TextView>(R.id.tv_name).text = userInfo?.name

    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.view_head).setOnClickListener { checkPermission() }
        findViewById<ImageView>(R.id.image_head).setOnClickListener { checkPermission() }
        findViewById<LinearLayout>(R.id.layou_name).setOnClickListener { setName() }

        // Opens the health data screen with type 0.
        findViewById<TextView>(R.id.tv_jiankan).setOnClickListener {
            val intent = Intent(mContext, JianKangDataActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
    }

    override fun getActivityLayoutId() = R.layout.activity_userinfo

    /**
     * Called by the presenter after a successful rename; it shows the name from the returned user,
     * not from the dialog.
     */
    override fun setUserInfoResult(user: UserInfo) {
        showToast("修改成功", 0)
        findViewById<TextView>(R.id.tv_name).text = user.name
        setResult(RESULT_OK)
    }

    override fun uploadImageSuccess() {
        // Clears Glide's whole cache before reloading so cached copies of the old avatar are not
        // shown again.
        GlideCacheUtil.getInstance().clearImageAllCache(mContext)
        showToast("修改成功", 0)
        findViewById<ImageView>(R.id.image_head).loadImage(
            iamgeFile,
            isCircle = true
        )
        setResult(RESULT_OK)
    }


    private fun setName() {
        val sr = findViewById<TextView>(R.id.tv_name).text.toString()
        // The dialog starts with the current name, and on confirm it builds a UserInfo with only
        // userId and the entered name.
        val dialog = EditTextDialog(mContext, sr, "修改昵称", 8, null, null) {
            val info = UserInfo()
            info.userId = userId
            info.name = it
            presenter.setUserInfo(info)
        }
        dialog.show()
    }

    /**
     * 图片选择
     */
    var iamgeFile: File? = null
    /**
     * Created lazily on first use; choice 1 opens the camera, 2 opens the gallery, and any other
     * value does nothing.
     */
    private val picDialog: SelectPicDialog by lazy {
        SelectPicDialog(mContext) {
            when (it) {
                1 -> mImageChooseHelper.startCamearPic()
                2 -> mImageChooseHelper.startImageChoose()
            }
        }
    }
    /**
     * Images are saved in the app's external Pictures directory, cropped, sized to 480 by 480 and
     * compressed at quality 30.
     */
    internal val mImageChooseHelper: ImageChooseHelper by lazy {
        ImageChooseHelper.Builder()
            .setUpActivity(this)
            .setAuthority("com.misaria.g08android.FileProvider")
            .setDirPath(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
            .isCrop(true)
            .setSize(480, 480)
            .setCompressQuality(30)
            .setOnFinishChooseImageListener(object : ImageChooseHelper.OnFinishChooseImageListener {
                // The file is stored in iamgeFile so uploadImageSuccess can display it later; the
                // upload needs userId to be non-null.
                override fun onFinish(uri: Uri?, file: File?) {
                    iamgeFile = file
                    val mfile = ImageLoader.upLoadImage(iamgeFile)
                    presenter.uploadImage(userId!!, mfile)
                }
            })
            .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera, gallery and crop results reach the helper only through this call; without it
        // onFinish never runs.
        mImageChooseHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 检查相机、存储权限
     */
    private fun checkPermission() {
        PermissionDialog(
            mContext, "提示",
            "相册、相机、存储权限使用说明：\n" +
                    "1、用于帮您设置头像、保存图片，实现扫一扫功能；\n" +
                    "2、用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定", arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        ) {

        }
        val permission =
            PermissionUtils.permission(
                Manifest.permission.READ_EXTERNAL_STORAGE,//读写存储卡
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
            )//拍摄
        // onGranted shows the picture dialog; onDenied shows a long toast instead.
        permission.callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                picDialog.show()
            }

            override fun onDenied() {
                showToast("权限被拒绝，相关功能将无法使用", 1)
            }
        }).rationale { _, shouldRequest -> shouldRequest!!.again(true) }.request()
    }

}
