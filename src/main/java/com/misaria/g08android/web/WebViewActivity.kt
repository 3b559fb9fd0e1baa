/*
 * Hosts a full-screen web page and adds native sharing, image saving and file picking to it. The
 * page address comes from the "content" extra and is loaded once the web view is built in initView
 * and configured in initX5WebView. Once each page finishes loading, a script is injected that
 * passes every image address to the JavaScript interface registered as "APP". Sharing fetches an
 * image address from the server, loads it as a bitmap with Glide, and sends it to WeChat or QQ or
 * saves it to the gallery. Pending web file-chooser callbacks are kept in fields until
 * onActivityResult, a permission denial or onDestroy answers or clears them.
 */
package com.misaria.g08android.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.misaria.g08android.R
import com.misaria.g08android.api.G08Api
import com.misaria.g08android.utils.WebViewKeyBoardUtils
import com.misaria.g08android.widget.ShareDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.httputil.helper.RxHelper
import com.en.httputil.helper.RxHttpObserver
import com.en.httputil.manager.HttpManager
import com.en.libcommon.sp.SpConstant
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_webview.*

import java.io.File
import java.io.FileOutputStream

/**
 * Builds its web view in code instead of inflating it, so that the X5 or system engine choice in
 * initView is made before the view exists.
 */
class WebViewActivity : BaseMvpViewActivity() {

    override fun beforeSetContentView() {
        // Runs before the layout is inflated, so the bus subscription is active for the whole life
        // of the screen; clearData unregisters it.
        initBus()
    }

    companion object {
        /**
         * The content extra is the address that is loaded; an empty or missing one makes
         * initX5WebView load a default search page instead.
         */
        fun start(context: Context, title: String, content: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("content", content))
        }
    }

    private var webview: WebView? = null
    /**
     * Passed to startActivityForResult in chooseFile and matched again in onActivityResult.
     */
    private val CHOOSE_FILE_REQUEST_CODE = 12
    /**
     * Set by the older openFileChooser path and answered only when SDK_INT is below LOLLIPOP.
     */
    private var mFileChooserCallBack4: ValueCallback<Uri>? = null

    /**
     * Set by onShowFileChooser and answered only on LOLLIPOP and later.
     */
    private var mFileChooserCallBack5: ValueCallback<Array<Uri>>? = null
    private val mLoadContent by lazy { intent.getStringExtra("content") }
    private val mTitle by lazy { intent.getStringExtra("title") }
    /**
     * Built on the first tap of the share button, so the dialog is created only if the user opens
     * it.
     */
    private val shareDialog by lazy {
        ShareDialog(mContext, ShareDialogAction(this))
    }

    var reportType: String? = null

    var batchId: String? = null


    /**
     * Needs both reportType and batchId to be set; otherwise it only shows a toast. The server
     * reply is an image address that savePicture downloads, and type keeps the meaning that
     * savePicture gives it.
     */
    fun shareBnt(type: Int) {
        if (reportType == null || batchId == null) {
            showToast("当前页面不可分享", Toast.LENGTH_LONG)
            return
        }
        val api = HttpManager.getInstance().createApi(G08Api::class.java)
        api.getShareBitmap(reportType!!, batchId!!)
                .compose(RxHelper.io_main())
                .subscribe(object : RxHttpObserver<String>() {
                    override fun onCompleted(msg: String?, entity: String?) {
                        // A successful reply with a null body is dropped without a message.
                        entity?.let { savePicture(it, type) }
                    }

                    override fun onError(error: String?, code: String?) {
                        showToast(error, Toast.LENGTH_LONG)
                    }

                    override fun onLoadingStart() {
                        showLoadingDialog()
                    }

                    override fun onLoadingFinish() {
                        dismissLoadingDialog()
                    }
                })
    }

    private var wxApi: IWXAPI? = null
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
        super.initView()
        WebViewKeyBoardUtils.assistActivity(this)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        if (MyUtils.getDarkModeStatus(mContext))
            BarUtils.setStatusBarLightMode(this, false)
        else
            BarUtils.setStatusBarLightMode(this, true)
        view_status_bar.setWidthHeight(ScreenUtils.getScreenWidth(), BarUtils.getStatusBarHeight())
        tv_tab_title.text = mTitle
        tv_right.setBackgroundResource(R.mipmap.icon_share)
        // On Android 10 and later, QbSdk is forced to the system WebView; this has to happen
        // before the WebView below is constructed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            QbSdk.forceSysWebView()
        }
        webview = WebView(mContext)
        // A height of 0 with weight 1 makes the web view fill whatever space the other children of
        // ll_root leave. The bottom margin keeps content above the navigation bar.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        layoutParams.setMargins(0, 0, 0, BarUtils.getNavBarHeight())
        ll_root.addView(webview, layoutParams)
        // Must follow the assignment above, because initX5WebView dereferences webview with !!.
        initX5WebView()
    }

    override fun initData() {
        // Marks the result OK at start-up, so the caller receives RESULT_OK however the screen is
        // closed.
        setResult(Activity.RESULT_OK)
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true)
    }

    /**
     * Shared by the toolbar back icon and onBackPressed. It walks back through the web history
     * first and closes the screen only when there is no history left.
     */
    private fun onBack() {
        if (webview?.canGoBack() == true) {
            webview?.goBack()
        } else {
            finishActivity()
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener {

            onBack()
        }
        tv_right.setOnClickListener {
            shareDialog.show()
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to shareData/share_<millis>.jpg under the app's
     * external files directory. QQ is then given that local path, because the image is shared as a
     * file rather than as bitmap data.
     */
    private fun qqShare(bitmap: Bitmap) {
        runOnUiThread {
            try {
                val time = System.currentTimeMillis()
                val fileName = "share_$time.jpg"
                val imagePath = mContext.getExternalFilesDir(null).toString() + "/shareData/" + fileName
                FileUtils.createOrExistsFile(File(imagePath))
                val fos = FileOutputStream(imagePath)
                fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
                val file = FileUtils.getFileByPath(imagePath)
                val imgUrl = file.path
                val params = Bundle()
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "心相随")
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2)
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
                val tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this@WebViewActivity)
                if (tencent.isQQInstalled(mContext)) {
                    tencent.shareToQQ(this@WebViewActivity, params, object : IUiListener {
                        override fun onComplete(response: Any?) {
                        }

                        override fun onWarning(p0: Int) {
                        }

                        override fun onError(p0: UiError?) {
                        }

                        override fun onCancel() {
                        }
                    })
                } else {
                    showToast("QQ未安装，请安装后使用", Toast.LENGTH_LONG)

                }
            } catch (e: java.lang.Exception) {
                LogUtils.e(e.message)
            }
        }
    }

    /**
     * A type of 0 sends to a WeChat chat and any other value sends to Moments, as chosen on the
     * req.scene line.
     */
    private fun weixinShare(type: Int, bitmap: Bitmap) {

        runOnUiThread {
            val weixinShareHeight = bitmap.height
            val weixinShareWidth = bitmap.width
            // The threshold is 10*1024*1000*0.95 = 9,728,000 bytes. For example, a 1080x2400
            // ARGB_8888 bitmap uses 10,368,000 bytes, so it is scaled by 1/1.5 to 720x1600, which
            // is 4,608,000 bytes. Smaller bitmaps are sent unchanged.
            var weixinSharedBitmap: Bitmap = if (bitmap.byteCount > 10 * 1024 * 1000 * 0.95) {
                ImageUtils.compressByScale(bitmap,
                        (weixinShareWidth / 1.5).toInt(),
                        (weixinShareHeight / 1.5).toInt())
            } else {
                bitmap
            }

            val imgObj = WXImageObject(weixinSharedBitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            // The thumbnail is taken from the original bitmap, not the scaled one, and is
            // stretched to 50x100 whatever its aspect ratio.
            val shareThumbBitmap = Bitmap.createScaledBitmap(bitmap, 50, 100, true)
            val shareThumbByte = ConvertUtils.bitmap2Bytes(shareThumbBitmap, Bitmap.CompressFormat.PNG, 100)
            msg.thumbData = shareThumbByte
            val req = SendMessageToWX.Req()
            req.message = msg
            req.openId = SpConstant.openId
            req.scene = if (type == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
            if (wxApi!!.isWXAppInstalled) {
                wxApi?.sendReq(req)
            } else {
                showToast("微信未安装，请安装后使用", Toast.LENGTH_LONG)

            }
        }
    }

    /**
     * Maps type 1 to a WeChat chat, 2 to Moments, 3 to QQ and 4 to saving locally. Any other value
     * downloads the bitmap and then does nothing with it.
     */
    fun savePicture(url: String, type: Int) {
        Glide.with(mContext)
                .asBitmap()
                .load(url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        when (type) {
                            1 -> { //微信
                                weixinShare(0, resource)
                            }
                            2 -> { //朋友圈
                                weixinShare(1, resource)
                            }
                            3 -> { //qq
                                qqShare(resource)
                            }
                            4 -> { //保存本地
                                chooseSave(resource)
                            }
                        }
                    }

                })
    }

    /**
     * Writes a PNG file, then both inserts it into MediaStore and broadcasts a media scan for the
     * path, so the gallery lists it. PNG is lossless, so the quality argument is ignored.
     */
    private fun saveImage(bitmap: Bitmap) {
        runOnUiThread {
            try {
                val time = System.currentTimeMillis()
                val fileName = "share_$time.png"
                val imagePath = mContext.getExternalFilesDir(null).toString() + "/shareData/" + fileName
                FileUtils.createOrExistsFile(File(imagePath))
                val fos = FileOutputStream(imagePath)
                fos.use { bitmap.compress(Bitmap.CompressFormat.PNG, 51, it) }
                MediaStore.Images.Media.insertImage(mContext.contentResolver, imagePath, fileName, null)
                val intent = Intent()
                intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                intent.data = Uri.fromFile(File(imagePath))
                mContext.sendBroadcast(intent)
                ToastUtils.showShort("保存成功")
            } catch (e: Exception) {
                LogUtils.e(e.message)
                ToastUtils.showShort("保存失败")
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initX5WebView() {
        webview?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null address returns false, which leaves the load to the web view itself.
                if (url == null) return false
                // Links on the host of the page this screen was opened with stay in this view, which
                // carries the app's bridges and file access; every other link opens outside the app.
                if (Uri.parse(url).host == Uri.parse(mLoadContent ?: "").host) {
                    view?.loadUrl(url)
                    return true
                }
                // When no app can open the link, the error is swallowed, and returning true still
                // stops the web view from loading it.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
                return true;
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                // Runs again after every page load, because each new document replaces the image
                // handlers set on the previous one.
                addImageClickListener() //待html界面加载完毕后再调用
            }


            override fun onReceivedSslError(p0: WebView?, p1: SslErrorHandler?, p2: SslError?) {
                // Cancelling aborts any load whose certificate has an error, instead of continuing
                // with it.
                p1?.cancel()
            }

            override fun doUpdateVisitedHistory(p0: WebView?, url: String?, isReload: Boolean) {
                runOnUiThread(UpdateVisitedHistoryRunnable(this@WebViewActivity, url))
            }
        }
        webview!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(p0: WebView?, newProgress: Int) {
                // The bar is hidden at 100 and shown with the current value for every lower value,
                // so it appears again when the next page starts loading.
                if (newProgress == 100) {
                    progress.visibility = View.GONE
                } else {
                    progress.progress = newProgress
                    progress.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(p0: WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
                // The page title is used only when no title extra was given. A title that starts
                // with "http" is usually the address itself, so it is blanked like an empty one.
                if (TextUtils.isEmpty(mTitle)) {
                    if (TextUtils.isEmpty(p1)) {
                        tv_tab_title.text = ""
                    } else if (p1?.startsWith("http") == true) {
                        tv_tab_title.text = ""
                    } else {
                        tv_tab_title.text = p1
                    }
                }
            }

            override fun onShowFileChooser(webview: WebView?, valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                mFileChooserCallBack5 = valueCallback
                chooseFile()
                // Returning true means the app owns valueCallback and must answer it, which
                // onActivityResult or chooseFile's onDenied does.
                return true
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                mFileChooserCallBack4 = valueCallback
                chooseFile()
            }
        }

        webview!!.isHorizontalScrollBarEnabled = false //水平不显示小方块
        val webSetting = webview!!.settings
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.displayZoomControls = false
        webSetting.setSupportMultipleWindows(false)
        webSetting.loadWithOverviewMode = true
        webSetting.setAppCacheEnabled(true)
        webSetting.databaseEnabled = true
        webSetting.setDomStorageEnabled(true)
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.javaScriptEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.allowFileAccess = true
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        // getDir with mode 0 creates private directories inside app storage for the app cache,
        // databases and geolocation data.
        val appCachPath = this.getDir("appcache", 0).path
        webSetting.setAppCachePath(appCachPath)
        val databasePath = this.getDir("databases", 0).path
        webSetting.setDatabasePath(databasePath)
        val geolocationDatabasePath = this.getDir("geolocation", 0).path
        webSetting.setGeolocationDatabasePath(geolocationDatabasePath)
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        // Two separate WebJsInterface instances are exposed under two names. The script in
        // addImageClickListener calls the one named APP.
        webview?.addJavascriptInterface(WebJsInterface(mContext), "nativeApp")
        webview?.addJavascriptInterface(WebJsInterface(mContext), "APP")
        if (TextUtils.isEmpty(mLoadContent)) webview?.loadUrl("https://www.baidu.com")
        else Handler().postDelayed({
            webview?.loadUrl(mLoadContent)
        }, 200)
    }

    /**
     * If the user is asked again through the rationale, the request is re-issued. A final denial
     * shows a toast and saves nothing.
     */
    private fun chooseSave(bitmap: Bitmap) {
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE").callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                saveImage(bitmap)
            }

            override fun onDenied() {
                showToast("应用存储权限被拒绝，请打开再保存", Toast.LENGTH_LONG)
            }
        }).rationale { _, shouldRequest ->
            shouldRequest.again(true)
        }.request()
    }

    /**
     * On denial, both pending callbacks are answered with null and cleared, so the page's file
     * input returns empty instead of waiting.
     */
    private fun chooseFile() {
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE").callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE)
            }

            override fun onDenied() {
                showToast("权限被拒绝", Toast.LENGTH_LONG)
                mFileChooserCallBack5?.onReceiveValue(null)
                mFileChooserCallBack4?.onReceiveValue(null)
                mFileChooserCallBack5 = null
                mFileChooserCallBack4 = null
            }
        }).rationale { _, shouldRequest ->
            shouldRequest.again(true)
        }.request()
    }

    /**
     * 页面加载完成后为图片添加点击事件
     */
    fun addImageClickListener() {
        //这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webview!!.loadUrl("javascript:(function(){" +
                "var objs = document" +
                ".getElementsByTagName(\"img\"); " +
                " var array=new Array(); " +
                " for(var j=0;j<objs.length;j++){ " +
                "array[j]=objs[j].src; " +
                "}" +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "    objs[i].onclick=function() " +
                "     { " +
                "         window.APP.openImage(this.src,array); " +
                "     }  " +
                "}" +
                "})()")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result with null data, and any non-OK result, takes the else branch, which answers
        // the pending callback with null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                val result = data.data
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFileChooserCallBack5 != null) {
                        // The single picked Uri is wrapped in a one-element array, because the
                        // Lollipop callback takes an array.
                        mFileChooserCallBack5!!.onReceiveValue(arrayOf(result!!))
                        mFileChooserCallBack5 = null
                    }
                } else {
                    if (mFileChooserCallBack4 != null) {
                        mFileChooserCallBack4!!.onReceiveValue(result)
                        mFileChooserCallBack4 = null
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFileChooserCallBack5 != null) {
                    mFileChooserCallBack5!!.onReceiveValue(null)
                    mFileChooserCallBack5 = null
                }
            } else {
                if (mFileChooserCallBack4 != null) {
                    mFileChooserCallBack4!!.onReceiveValue(null)
                    mFileChooserCallBack4 = null
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed only while the web view has history. Otherwise super handles
        // it, which reaches onBackPressed and onBack, and these close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                webview?.canGoBack() == true) { //表示按返回键 时的操作
            webview?.goBack() //后退
            return true //已处理
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity lifecycle to the web view, so its timers and media pause and
        // resume with the screen.
        webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }

    private fun clearData() {
        // Ends the subscription that initBus registered against this activity.
        Bus.unregister(this)
        mFileChooserCallBack5 = null
        mFileChooserCallBack4 = null
        // Child views are removed before destroy, and the container is then emptied, so the
        // destroyed web view is no longer attached.
        webview?.removeAllViews()
        webview?.destroy()
        ll_root.removeAllViews()
        wxApi?.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the web view is torn down only once the activity has
        // begun destroying.
        clearData()
    }

    private fun initBus() {
        // Every WebEntity posted on the bus is passed to WebEntityAction together with this
        // activity, for as long as the subscription lasts.
        val subscription = Bus.bus
                .ofType(WebEntity::class.java)
                .subscribe(WebEntityAction(this))
        subscription.registerInBus(this)
    }

    override fun onBackPressed() {
        onBack()
    }
}
