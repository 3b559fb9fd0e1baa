/*
 * Displays a weekly report PDF inside a Tencent X5 WebView. On start it asks for storage
 * permission, downloads the PDF named by the intent's "content" URL into the app's external files
 * directory (or reuses a copy already there), then opens it through the bundled pdf.js viewer
 * page. Once the viewer is loaded, the share button appears; its dialog sends the same URL to
 * WeChat chat, WeChat timeline or QQ, or shows a notice with the local file path. File-chooser
 * requests from the page pass through a storage permission check into the system picker, and the
 * pending callback is answered in onActivityResult and then cleared.
 */
package com.misaria.g08android.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.misaria.g08android.R
import com.misaria.g08android.utils.WebViewKeyBoardUtils
import com.misaria.g08android.web.WebJsInterface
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
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.setWidthHeight
import com.xx.baseuilibrary.util.MyUtils
import kotlinx.android.synthetic.main.activity_webview.*
import java.io.File

class WeeklyWebViewActivity : BaseMvpViewActivity() {
    /**
     * Request code that onActivityResult matches to recognise the system file picker's answer.
     */
    private val CHOOSE_FILE_REQUEST_CODE = 12

    companion object {
        /**
         * Puts only the "title" and "content" extras; mText reads a "text" extra that this
         * launcher does not set.
         */
        fun start(context: Context, title: String, content: String) {
            context.startActivity(
                Intent(context, WeeklyWebViewActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("content", content)
            )
        }
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_webview
    }

    /**
     * Lazy, so the extra is read on first use, after the intent is available; it is the remote PDF
     * URL given to chooseSave and to every share target.
     */
    private val mLoadContent: String? by lazy { intent.getStringExtra("content") }
    private val mTitle: String? by lazy { intent.getStringExtra("title") }
    private val mText: String? by lazy { intent.getStringExtra("text") }

    private var webview: WebView? = null
    /**
     * The array-form callback comes from onShowFileChooser and the single-Uri form from
     * openFileChooser; both are set to null once answered, so the next request starts fresh.
     */
    private var mFileChooserCallBack5: ValueCallback<Array<Uri>>? = null
    private var mFileChooserCallBack4: ValueCallback<Uri>? = null
    private var wxApi: IWXAPI? = null
    /**
     * Share title used for both WeChat and QQ, independent of the header title taken from mTitle.
     */
    private val title = "心律失常风险每周提示"

    /**
     * Set by downPDF before the download starts and read by showDownDialog; it stays null until
     * storage permission has been granted.
     */
    private var filePath: String? = null

    /**
     * Built on the first share click. Type codes: 1 is WeChat chat (scene 0), 2 is WeChat timeline
     * (scene 1), 3 is QQ, 4 is the save notice. The new thread only hops back through
     * runOnUiThread, so every action runs on the main thread.
     */
    private val shareDialog by lazy {
        ShareDialog(mContext) { type ->
            Thread {
                runOnUiThread {
                    if (type == 1) {
                        weixinShare(0, mLoadContent ?: "")
                    } else if (type == 2) {
                        weixinShare(1, mLoadContent ?: "")
                    } else if (type == 3) {
                        qqShare(mLoadContent ?: "")
                    } else if (type == 4) {
                        showDownDialog()
                    }
                }
            }.start()
        }
    }

    /**
     * 显示下载弹窗
     */
    internal fun showDownDialog() {
        // The PDF is already on disk from downPDF; this shows a loading indicator for 1500 ms,
        // then a dialog containing filePath.
        showLoadingDialog("正在保存...")
        Handler().postDelayed({
            dismissLoadingDialog()
            SingleBntDialog(
                mContext,
                "提示",
                "保存成功，文件地址:$filePath",
                "知道了"
            ) {}.show()
        }, 1500)
    }

    override fun initView() {
        super.initView()
        WebViewKeyBoardUtils.assistActivity(this)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // The status bar is transparent, so the text colour is picked to contrast with the current
        // day or night theme.
        if (MyUtils.getDarkModeStatus(mContext)) {
            //如果是黑夜模式则状态栏文字为白色
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            //如果是白天模式则状态栏文字为黑色
            BarUtils.setStatusBarLightMode(this, true)
        }
        // Spacer sized to the status bar height, so content below it is not drawn under the
        // transparent bar.
        view_status_bar.setWidthHeight(
            ScreenUtils.getScreenWidth(),
            BarUtils.getStatusBarHeight()
        )
        tv_tab_title.setText(mTitle)
        tv_right.setBackgroundResource(R.mipmap.icon_share)
        // Kept hidden until downPDF has put the PDF into the viewer, so nothing is shared before
        // the file exists.
        tv_right.isVisible = false
        //Android10及以上强制使用系统内核
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            QbSdk.forceSysWebView()
        }
        // Created in code and added to ll_root with -1 by -1, that is, match parent in both
        // directions; clearData later destroys it and empties ll_root.
        webview = WebView(mContext)
        ll_root.addView(webview, LinearLayout.LayoutParams(-1, -1))
        // With a visible navigation bar the root is shortened, e.g. a 2340 px screen with a 130 px
        // bar gives 2210 px, so the bar does not cover the page bottom.
        if (BarUtils.isNavBarVisible(this)) {
            val layoutParams = ll_root?.layoutParams
            layoutParams?.height =
                ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()
            ll_root?.layoutParams = layoutParams
        }
        // Must follow the WebView's creation above, because initX5WebView dereferences webview
        // with !!.
        initX5WebView()
    }

    override fun initData() {
        // Set before anything else, so a caller that used startActivityForResult receives OK
        // however the screen is closed.
        setResult(Activity.RESULT_OK)
        wxApi = WXAPIFactory.createWXAPI(
            this@WeeklyWebViewActivity,
            "YOUR_WECHAT_APP_ID",
            true
        )
        // Starts the permission-then-download chain; a missing extra becomes an empty URL.
        chooseSave(mLoadContent ?: "")
    }

    /**
     * Steps back through web history first, e.g. from a page opened inside the viewer back to the
     * PDF, and leaves the screen only when there is no history.
     */
    private fun onBack() {
        if (webview?.canGoBack() == true) {
            webview?.goBack()
        } else {
            finishActivity()
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener { onBack() }
        tv_right.setOnClickListener {
            shareDialog.show()
        }
    }

    /**
     * 通过QQ分享
     */
    internal fun qqShare(url: String) {
        // Builds a default-type QQ share of the URL and passes the flag that hides the Qzone item.
        // A new Tencent instance is created on every call. The listener bodies are empty, so the
        // share result is ignored, and any exception is only logged.
        runOnUiThread {
            try {
                val bundle = Bundle()
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "心相随")
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title)
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, mText)
                bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                if (mTencent.isQQInstalled(mContext)) {
                    mTencent.shareToQQ(this, bundle, object : IUiListener {
                        override fun onComplete(result: Any?) {

                        }

                        override fun onCancel() {

                        }

                        override fun onError(error: UiError?) {

                        }

                        override fun onWarning(code: Int) {

                        }

                    })
                } else {
                    showToast("QQ未安装，请安装后使用", true)
                }
            } catch (e: Exception) {
                LogUtils.e(e.message)
            }
        }
    }

    /**
     * 通过微信分享
     */
    internal fun weixinShare(type: Int, url: String) {
        // Wraps the URL in a webpage message. Type 0 selects the chat scene and any other value
        // the timeline. openId comes from SpConstant.
        runOnUiThread {
            val object1 = WXWebpageObject()
            object1.webpageUrl = url
            val msg = WXMediaMessage(object1)
            msg.title = title
            msg.description = mText
            val req = SendMessageToWX.Req()
            req.message = msg
            req.openId = SpConstant.openId
            if (type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            // When WeChat is missing, the request is not sent and a toast explains why.
            if (wxApi!!.isWXAppInstalled) {
                wxApi?.sendReq(req)
            } else {
                showToast("微信未安装，请安装后使用", true)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initX5WebView() {
        webview?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                // A null URL returns false, leaving the WebView's default handling.
                if (s == null) return false
                // Only the local pages of the PDF viewer stay in this view, which carries the app's
                // bridge and file access; a link in the report opens outside the app.
                if (s.startsWith("file:")) {
                    webView?.loadUrl(s)
                    return true
                }
                // Any non-file URL goes to whichever app handles ACTION_VIEW. If none exists the
                // exception is swallowed, and true is still returned, so the WebView never
                // navigates there itself.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s)))
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }

            override fun onPageFinished(webView: WebView?, s: String?) {
                super.onPageFinished(webView, s)
                // Runs after every finished page, so each newly loaded page gets the image click
                // script.
                addImageClickListener()
            }

            override fun doUpdateVisitedHistory(webView: WebView?, s: String?, b: Boolean) {

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any SSL error cancels the load instead of proceeding.
                handler?.cancel()
            }
        }
        webview!!.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // At 100 the bar hides; any other value shows it and updates the level.
                if (newProgress == 100) {
                    progress.isGone = true
                    //加载完成
                } else {
                    //加载中
                    progress.progress = newProgress
                    progress.isVisible = true
                }
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {
                //拿到title
                super.onReceivedTitle(webView, title)
                if (TextUtils.isEmpty(mTitle)) {
                    if (TextUtils.isEmpty(title)) {
                        tv_tab_title.text = ""
                    } else {
                        if (title?.startsWith("http") == true) {
                            tv_tab_title.text = ""
                        } else {
                            tv_tab_title.text = title
                        }
                    }
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true promises an answer through the callback; onActivityResult or the
                // denied branch of chooseFile delivers it.
                mFileChooserCallBack5 = filePathCallback
                chooseFile()
                return true
            }

            // Older single-Uri entry point; it is answered by the same picker flow through
            // mFileChooserCallBack4.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                mFileChooserCallBack4 = uploadMsg
                chooseFile()
            }
        }
        webview!!.setHorizontalScrollBarEnabled(false)//水平不显示小块滚动条
        val webSetting = webview!!.settings
        // JavaScript is needed by the pdf.js viewer and by the injected image script. File URL
        // access lets viewer.html, itself a file: page, read the downloaded PDF. Universal access
        // stays off, so file pages cannot read content from other origins.
        webSetting.javaScriptEnabled = true
        webSetting.allowFileAccess = true//设置可以访问文件
        webSetting.setAllowFileAccessFromFileURLs(true)
        webSetting.setAllowUniversalAccessFromFileURLs(false)
        // Exposed to every page this WebView loads under the name "nativeApp".
        webview?.addJavascriptInterface(WebJsInterface(mContext), "nativeApp")
    }

    /**
     * 下载文件
     */
    private fun chooseSave(url: String) {
        val permissionDialog = PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {

        }
        // The rationale callback always asks again. On grant the PDF is fetched or reused; on
        // denial a toast is shown, nothing loads, and the share button stays hidden.
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                downPDF(mContext, url)
            }

            override fun onDenied() {
                showToast("应用存储权限被拒绝，请打开再保存", true)
            }
        }).rationale { _, shouldRequest -> shouldRequest.again(true) }.request()
    }

    /**
     * 选择文件
     */
    private fun chooseFile() {
        val permissionDialog = PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {

        }
        // On grant, opens the system picker for any openable file type; the result comes back to
        // onActivityResult under CHOOSE_FILE_REQUEST_CODE.
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE)
            }

            // Both pending callbacks are answered with null and dropped, so the page's file
            // request is closed rather than left waiting.
            override fun onDenied() {
                showToast("权限被拒绝", true)
                mFileChooserCallBack5?.onReceiveValue(null)
                mFileChooserCallBack5 = null
                mFileChooserCallBack4?.onReceiveValue(null)
                mFileChooserCallBack4 = null
            }
        }).rationale { _, shouldRequest -> shouldRequest.again(true) }.request()
    }

    /**
     * The script collects every img src into an array, then gives each image an onclick that calls
     * window.APP.openImage with the clicked src and the full list.
     */
    private fun addImageClickListener() {
        // 遍历所有的图片，并添加onclick事件，在图片被点击时执行我们java代码
        webview!!.loadUrl(
            "javascript:(function(){"
                    + "var objs = document.getElementsByTagName(\"img\"); "
                    + " var array=new Array(); "
                    + " for(var j=0;j<objs.length;j++){"
                    + " array[j]=objs[j].src; }"
                    + "for(var i=0;i<objs.length;i++) "
                    + " {"
                    + "    objs[i].onclick=function() " + "     {" +
                    "          window.APP.openImage(this.src,array);" + "      }" + "  }" + "})()"
        )
    }

    /**
     * 加载PDF
     * @param mContext Context
     * @param url String
     */
    private fun downPDF(mContext: Context, url: String) {
        val downloaderPDF = mContext.getExternalFilesDir(null)?.absolutePath
        val fileUrl = url.substringBefore("?")
        val index = fileUrl.lastIndexOf("/") + 1
        val newUrl = fileUrl.substring(index)
        filePath = "$downloaderPDF/DownloaderPDF/"+newUrl
        val file = File(filePath)
        // An existing copy skips the network; the viewer page from the app assets receives the
        // absolute path in its file query parameter.
        if (file.exists()) {
            val url2 = "file:///android_asset/pdfjs/web/viewer.html?file=" + filePath
            LogUtils.d(url2)
            webview?.loadUrl(url2)
            tv_right.isVisible = true
        } else {
            showLoadingDialog("正在加载PDF文件...")
            // Only error and completed react. error shows a toast and hides the loading dialog,
            // leaving the share button hidden; completed loads the viewer.
            FileDownloader.getImpl().create(url)
                    .setPath(filePath)
                    .setListener(object : FileDownloadListener() {
                        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun blockComplete(task: BaseDownloadTask?) {
                        }

                        override fun retry(task: BaseDownloadTask?, ex: Throwable?, retryingTimes: Int, soFarBytes: Int) {
                        }

                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            showToast("下载失败")
                            dismissLoadingDialog()
                        }

                        override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun completed(task: BaseDownloadTask) {
                            dismissLoadingDialog()
                            // task.path is the filePath given to setPath above, so this matches
                            // the cached-file branch.
                            val url = "file:///android_asset/pdfjs/web/viewer.html?file=" + task.path
                            LogUtils.d(url)
                            webview?.loadUrl(url)
                            tv_right.isVisible = true
                        }

                        override fun warn(task: BaseDownloadTask?) {
                        }
                    })
                    .start()
        }
    }

    override fun beforeSetContentView() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick is wrapped in a one-element array for the Lollipop-and-later callback,
        // or passed directly to the older one. Any other outcome, such as a cancelled picker,
        // sends null so the page's request still ends.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                val result = data.data //系统返回的文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFileChooserCallBack5 != null) {
                        val results = arrayOf(result!!)

                        mFileChooserCallBack5?.onReceiveValue(results)
                    }
                } else {
                    if (mFileChooserCallBack4 != null) {
                        mFileChooserCallBack4?.onReceiveValue(result)
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFileChooserCallBack5 != null) {
                    mFileChooserCallBack5?.onReceiveValue(null)
                }
            } else {
                if (mFileChooserCallBack4 != null) {
                    mFileChooserCallBack4?.onReceiveValue(null)
                }
            }
        }
        // Cleared on every result, including unrelated request codes, so a later chooser request
        // never reuses a callback that was already answered.
        mFileChooserCallBack5 = null
        mFileChooserCallBack4 = null
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles the hardware back key itself while web history exists. Otherwise the default
        // handling runs, which reaches onBackPressed and then onBack.
        return if (keyCode == KeyEvent.KEYCODE_BACK && webview?.canGoBack() == true) {
            webview?.goBack()
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity lifecycle to the WebView so it pauses and resumes with the screen.
        webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }

    /**
     * Drops pending chooser callbacks, destroys the WebView, empties the root container and
     * detaches the WeChat API created in initData.
     */
    private fun clearData() {
        mFileChooserCallBack5 = null
        mFileChooserCallBack4 = null
        webview?.let {
            it.removeAllViews()
            it.destroy()
        }
        ll_root.removeAllViews()
        if (wxApi != null)
            wxApi?.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base onDestroy, so teardown happens once the activity has begun
        // destruction.
        clearData()
    }
}
