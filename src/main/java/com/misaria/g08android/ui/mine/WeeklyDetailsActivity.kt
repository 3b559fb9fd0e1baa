/*
 * Shows a weekly report whose PDF link and title arrive as intent extras, and lets the user share
 * that link or see where the PDF is stored. On start, initData asks for storage permissions. Once
 * they are granted, downPDF builds a local path from the link's last segment and either reuses a
 * file already at that path or downloads it with FileDownloader. The share button appears only
 * after the file is available. filePath is shared state: downPDF sets it and showDownDialog reads
 * it. onDestroy detaches the WeChat API and pauses any running download.
 */
package com.misaria.g08android.ui.mine

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.misaria.g08android.R
import com.misaria.g08android.utils.WebViewKeyBoardUtils
import com.misaria.g08android.widget.ShareDialog
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.dialog.SingleBntDialog
import com.en.libcommon.sp.SpConstant
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_weekly_detalis.*
import java.io.File

class WeeklyDetailsActivity : BaseMvpViewActivity() {
    /**
     * The same string serves as the download source in downPDF and as the shared link in both
     * share methods; a missing extra reaches them as an empty string through orEmpty.
     */
    private val mLoadContent by lazy {
        intent.getStringExtra("content")
    }
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }
    /**
     * Created in initData; weixinShare dereferences it with !!, so sharing relies on initData
     * having run first.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Stays null until downPDF runs, in which case the save message would print the text null as
     * the address.
     */
    private var filePath: String? = null
    private var isSave = false
    /**
     * Kept so onDestroy can pause it; it stays null when the file was already on disk and no
     * download started.
     */
    private var downloadTask: BaseDownloadTask? = null
    override fun beforeSetContentView() {

    }

    companion object{
        /**
         * The extras are read lazily, so they must be set before the activity first touches
         * mLoadContent or mTitle.
         */
        fun start(context: Context,title: String,content: String){
            context.startActivity(
                Intent(context, WeeklyDetailsActivity::class.java)
                    .putExtra("title",title)
                    .putExtra("content",content)
            )
        }
    }

    override fun getActivityLayoutId() = R.layout.activity_weekly_detalis

    override fun initView() {
        super.initView()
        WebViewKeyBoardUtils.assistActivity(this)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Light status bar mode means dark icons, so dark icons go on a light theme and light
        // icons on a dark one, over the transparent bar.
        if (MyUtils.getDarkModeStatus(mContext)) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        val screenWidth = ScreenUtils.getScreenWidth()
        val statusBarHeight = BarUtils.getStatusBarHeight()
        // This spacer takes the status bar's height so the content below starts under the
        // transparent bar.
        findViewById<View>(R.id.view_status_bar).setWidthHeight(screenWidth, statusBarHeight)

        tv_tab_title.text = mTitle
        tv_right.setBackgroundResource(R.mipmap.icon_share)
        // Stays hidden until downPDF finds or finishes the file.
        tv_right.visibility = View.GONE
    }

    override fun initData() {
        // The result is set up front, so the caller gets RESULT_OK however the activity later
        // finishes.
        setResult(Activity.RESULT_OK)
        wxApi = WXAPIFactory.createWXAPI(this@WeeklyDetailsActivity, "YOUR_WECHAT_APP_ID", true)
        chooseSave(mLoadContent.orEmpty())
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
        tv_right.setOnClickListener {
            shareDialog.show()
        }
    }

    /**
     * Built on the first tap; the callback gets the chosen code and runs the matching action on
     * the UI thread, and codes other than 1 to 4 do nothing.
     */
    private val shareDialog by lazy{
        ShareDialog(mContext) {
            Thread {
                runOnUiThread {
                    // 1：微信好友 2：微信朋友圈 3：QQ 4：保存
                    when (it) {
                        1 -> weixinShare(0, mLoadContent.orEmpty())
                        2 -> weixinShare(1, mLoadContent.orEmpty())
                        3 -> qqShare(mLoadContent.orEmpty())
                        4 -> showDownDialog()
                    }
                }
            }.start()
        }
    }

    /**
     * Shows a loading dialog, then after 1500 ms dismisses it and reports the path in filePath.
     */
    internal fun showDownDialog() {
        showLoadingDialog("正在保存...")
        isSave = true
        Handler().postDelayed({
            dismissLoadingDialog()
            // The delayed post can fire after the user has left, and showing a dialog on a
            // finishing window would fail, so it stops here.
            if (isFinishing || isDestroyed) return@postDelayed
            SingleBntDialog(mContext, "提示", "保存成功，文件地址:$filePath", "知道了", {
            }).show()
        }, 1500)
    }


    /**
     * Shares the link as a default QQ message, with mTitle as the title and the QZone entry
     * hidden. The listener ignores every outcome, and any exception thrown while building or
     * sending is only logged.
     */
    internal fun qqShare(url: String) {
        runOnUiThread {
            try {
                val params = Bundle()
                params.putInt(
                    QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT
                )
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "心相随")
                params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle)
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

                if (mTencent.isQQInstalled(mContext)) {
                    mTencent.shareToQQ(this, params, object : IUiListener {
                        override fun onComplete(p0: Any?) {

                        }

                        override fun onCancel() {

                        }

                        override fun onError(p0: UiError) {

                        }

                        override fun onWarning(p0: Int) {

                        }
                    })
                } else {
                    showToast("QQ未安装，请安装后使用", 1)
                }
            } catch (e: Exception) {
                LogUtils.e(e.message)
            }
        }
    }

    /**
     * A flag of 0 targets a WeChat chat and any other value targets the timeline; for example,
     * dialog choice 2 passes 1 and posts to the timeline.
     */
    internal fun weixinShare(flag: Int, url: String) {
        runOnUiThread {
            val msg = WXWebpageObject()
            msg.webpageUrl = url
            val wxMediaMessage = WXMediaMessage(msg)
            wxMediaMessage.title = mTitle
            val req = SendMessageToWX.Req()
            req.message = wxMediaMessage
            req.openId = SpConstant.openId
            if (flag == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            if (wxApi!!.isWXAppInstalled) {
                wxApi?.sendReq(req)
            } else {
                showToast("微信未安装，请安装后使用", 1)
            }
        }
    }

    /**
     * Requests read and write storage together; a grant starts the download, and a denial only
     * shows a toast, so no file is loaded.
     */
    private fun chooseSave(url: String) {
        PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            permissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        ) {}
        PermissionUtils.permission(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                downPDF(mContext, url)
            }

            override fun onDenied() {
                showToast("应用存储权限被拒绝，请打开再保存", 1)
            }
        }).rationale { _, request ->
            request.again(true)
        }.request()
    }

    /**
     * For a link ending in /files/w12.pdf, fileIndex points just past the last slash, fileName is
     * w12.pdf, and filePath becomes the external files dir plus /DownloaderPDF/w12.pdf. A link
     * with no slash gives lastIndexOf -1 + 1 = 0, so the whole link becomes the name.
     */
    private fun downPDF(mContext: Context, url: String) {
        val path = mContext.getExternalFilesDir(null)?.absolutePath
        val fileIndex = url.lastIndexOf("/") + 1
        val fileName = url.substring(fileIndex)
        filePath = "$path/DownloaderPDF/$fileName"
        val file = File(filePath)
        // A file already at that path is reused without a new request, which also leaves
        // downloadTask null.
        if (file.exists()) {
            showPDF(file)
            tv_right.visibility = View.VISIBLE
        } else {
            showLoadingDialog("正在加载PDF文件...")
            // The download writes straight to filePath, so the existence check above finds the
            // file on the next visit.
            downloadTask = FileDownloader.getImpl().create(url).setPath(filePath).setListener(object : FileDownloadListener() {
                override fun blockComplete(task: BaseDownloadTask?) {

                }

                // Only a finished download reveals the share button, keeping sharing and saving
                // unavailable while filePath has no file behind it.
                override fun completed(task: BaseDownloadTask) {
                    dismissLoadingDialog()
                    showPDF(file)
                    tv_right.visibility = View.VISIBLE
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                }

                // On failure the share button stays hidden, so the user can neither share nor save
                // until the activity is opened again.
                override fun error(task: BaseDownloadTask, e: Throwable) {
                    showToast("下载失败")
                    dismissLoadingDialog()
                }

                override fun connected(
                    task: BaseDownloadTask?,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                }

                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }


                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }


                override fun retry(
                    task: BaseDownloadTask?,
                    ex: Throwable?,
                    retryingTimes: Int,
                    soFarBytes: Int
                ) {

                }

                override fun warn(task: BaseDownloadTask) {

                }
            }).also { it.start() }
        }
    }

    private fun showPDF(file: File) {
    }

    override fun onDestroy() {
        super.onDestroy()
        wxApi?.detach()
        // Pausing stops a download still running when the screen closes.
        downloadTask?.pause()
    }
}
