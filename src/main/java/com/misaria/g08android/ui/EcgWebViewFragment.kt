/*
 * Hosts the ECG history web page in a Tencent X5 WebView that is built in code, and links that
 * page to native features in both directions. The page sends WebEntity events over the RxBus.
 * initBus answers "token" requests by injecting a postMessage call, and on "share" events it
 * stores the batchId and reportType that enable the share button. A share choice from ShareDialog
 * goes through shareBnt to the server, which returns an image URL; savePicture loads that image
 * with Glide and passes it to WeChat, QQ or the gallery. File inputs in the page run through
 * chooseFile and are answered in onActivityResult, and clearData tears everything down in
 * onDestroy.
 */
package com.misaria.g08android.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.misaria.g08android.R
import com.misaria.g08android.api.G08Api
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.web.PostTokenEntity
import com.misaria.g08android.web.PostWebEntity
import com.misaria.g08android.web.WebEntity
import com.misaria.g08android.web.WebJsInterface
import com.misaria.g08android.widget.ShareDialog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.en.httputil.helper.RxHelper
import com.en.httputil.helper.RxHttpObserver
import com.en.httputil.manager.HttpManager
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.sp.SpConstant
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xx.baseuilibrary.mvp.BaseMvpViewFragment
import java.io.File
import java.io.FileOutputStream
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler

class EcgWebViewFragment : BaseMvpViewFragment() {

    /**
     * Created in initView rather than inflated from the layout, so it stays null until then;
     * onBack, addImageClickListener, the bus handler and the lifecycle hooks all read it.
     */
    var webview: WebView? = null
    /**
     * Matched in onActivityResult so that a result from the file picker is passed to the page's
     * pending file input.
     */
    private val CHOOSE_FILE_REQUEST_CODE = 12
    /**
     * Pending callback for the older openFileChooser path, which takes a single Uri.
     * mFileChooserCallBack5 serves onShowFileChooser and takes an array. Each holds at most one
     * request and is set to null once it has been answered.
     */
    private var mFileChooserCallBack4: ValueCallback<Uri>? = null
    private var mFileChooserCallBack5: ValueCallback<Array<Uri>>? = null
    /**
     * Address of the ECG history page. initX5WebView loads it, and shouldOverrideUrlLoading
     * compares every link's host against its host.
     */
    private val mLoadContent = WebKey.getWebUrl("arrhythmia/history")
    /**
     * Fixed, non-empty header title, so the branch in onReceivedTitle that copies the page title
     * into the header does not apply while this stays non-empty.
     */
    private val mTitle = "心电"
    private var wxApi: IWXAPI? = null
    /**
     * Built on first use. The dialog's callback hands the chosen share type to shareBnt on the UI
     * thread.
     */
    private val shareDialog: ShareDialog by lazy {
        ShareDialog(mContext){
            activity?.runOnUiThread {
                shareBnt(it)
            }
        }
    }
    override fun initView(view: View) {
        initBus()
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_tab_title).text = mTitle
        requireView().findViewById<TextView>(R.id.tv_right).setBackgroundResource(R.mipmap.icon_share)
        // Called before the WebView below is constructed, so the forced system engine applies to
        // that instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android Q及以上强制使用系统webView
            QbSdk.forceSysWebView()
        }
        webview = WebView(mContext)
        // A height of 0 with weight 1 makes the WebView take whatever vertical space the other
        // children of ll_root leave.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        params.setMargins(0, 0, 0, 0)

        requireView().findViewById<LinearLayout>(R.id.ll_root).addView(webview, params)
        // initX5WebView works on webview through a null-safe call, so it must run after the view
        // has been created above or it configures nothing.
        initX5WebView()
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initData() {
        // weixinShare reads wxApi with !!, so sharing to WeChat depends on this having run first;
        // clearData detaches it.
        wxApi = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true)
    }
    override fun initEvent(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBack()
        }
        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener {
            shareDialog.show()
        }
    }
    /**
     * Both values are set by the "share" bus event. shareBnt refuses to share while either one is
     * null.
     */
    var batchId :String?=null
    var reportType :String ?= null

    /**
     * type is the dialog's choice, and savePicture interprets it: 1 is a WeChat chat, 2 is WeChat
     * Moments, 3 is QQ and 4 is saving to the gallery. The fields are copied into locals so the
     * null check still holds when they are passed to the request. The server answers with an image
     * URL, which goes to savePicture.
     */
    fun shareBnt(type :Int){
        val  reportType = reportType
        val batchId = batchId
        if (reportType != null&&batchId!=null){
            HttpManager.getInstance().createApi(G08Api::class.java)
                .getShareBitmap(reportType, batchId)
                .compose(RxHelper.io_main()).subscribe(object : RxHttpObserver<String>() {
                    // A null entity ends the flow here with no message to the user.
                    override fun onCompleted(msg: String?, entity: String?) {
                        entity?.run {
                            savePicture(entity,type)
                        }
                    }
                    override fun onError(error: String?, code: String?) {
                        showToast(error, 1)
                    }

                    override fun onLoadingStart() {
                         showLoadingDialog()
                    }

                    override fun onLoadingFinish() {
                     dismissLoadingDialog()
                    }

                })
        }else{
            showToast("当前页面不可分享", 1)
        }


    }

    /**
     * Steps back through the page history first, and closes the hosting activity only when the
     * WebView has nothing left to go back to.
     */
    private fun onBack() {
        if (webview != null && webview!!.canGoBack()) {
            webview?.goBack()
        } else {
            finishActivity()
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to a timestamped file under shareData in the app's
     * external files directory, then passes that local path to the QQ share call. Any exception is
     * only logged, so the user sees no error.
     */
    private fun qqShare(bitmap: Bitmap) {
        activity?.runOnUiThread {
            try {
                val path = "share_" + System.currentTimeMillis() + ".jpg"
                val path1 = mContext.getExternalFilesDir(null).toString() + "/shareData/" + path
                // Creates the shareData directory and an empty file, so FileOutputStream does not
                // fail on a missing parent directory.
                FileUtils.createOrExistsFile(File(path1))
                val fileOutputStream = FileOutputStream(path1)
                // use closes the stream even if compress throws.
                fileOutputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
                val file = FileUtils.getFileByPath(path1)
                val path2 = file.path
                val bundle = Bundle()
                bundle.putString("imageLocalUrl", path2)
                bundle.putString("appName", "示例健康")
                bundle.putInt("req_type", 5)
                bundle.putInt("cflag", 2)
                val qqApi = Tencent.createInstance("QQ_APP_ID", mContext)
                if (qqApi.isQQInstalled(mContext)) {
                    // mContext is cast to Activity for the QQ call. Every listener method is
                    // empty, so the share result is never reported back.
                    qqApi.shareToQQ(mContext as Activity, bundle, object : IUiListener {
                        override fun onComplete(p0: Any?) {

                        }

                        override fun onError(p0: UiError?) {
                        }

                        override fun onCancel() {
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
     * Large images are scaled down before sending. If byteCount is above 9728000, the image is
     * scaled by 1/1.5; for example, 1200x2400 becomes 800x1600. Smaller images are sent unchanged.
     */
    private fun weixinShare(type: Int, cover: Bitmap) {
        activity?.runOnUiThread {
            val maxHeight = cover.height
            val maxWidth = cover.width
            val width = maxWidth.toDouble() / 1.5
            val height = maxHeight.toDouble() / 1.5
            val cover1 = if (cover.byteCount > 9728000) {
                ImageUtils.compressByScale(cover, width.toInt(), height.toInt())
            } else {
                cover
            }
            val map = WXImageObject(cover1)
            val msg = WXMediaMessage()
            msg.mediaObject = map
            // The thumbnail is always taken from the original cover, not the scaled copy, and is
            // forced to 50x100 whatever the image's aspect ratio.
            val thumbData = ConvertUtils.bitmap2Bytes(
                Bitmap.createScaledBitmap(cover, 50, 100, true),
                Bitmap.CompressFormat.PNG, 100
            )
            msg.thumbData = thumbData
            val req = SendMessageToWX.Req()
            req.message = msg
            req.openId = SpConstant.getOpenId()
            // Any scene value other than the chat scene ends up on Moments.
            if (type == SendMessageToWX.Req.WXSceneSession) {
                //分享到会话
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                //分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            // This throws if initData has not created wxApi.
            if (wxApi!!.isWXAppInstalled) {
                wxApi?.sendReq(req)
            } else {
                showToast("微信未安装，请安装后使用", 1)
            }
        }


    }

    /**
     * Loads the image at the URL asynchronously. onResourceReady runs only when the load succeeds,
     * so a failed load does nothing. Type values outside 1 to 4 match no branch and are ignored.
     */
    fun savePicture(url: String, type: Int) {
        Glide.with(mContext).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                when (type) {
                    //分享到会话
                    1 -> weixinShare(SendMessageToWX.Req.WXSceneSession, resource)
                    //分享到朋友圈
                    2 -> weixinShare(SendMessageToWX.Req.WXSceneTimeline, resource)
                    //分享到QQ好友
                    3 -> qqShare(resource)
                    //保存图片
                    4 -> chooseSave(resource)
                }

            }
        })
    }

    /**
     * Writes the bitmap as a PNG (the quality argument does not affect lossless PNG) to the same
     * shareData folder. It then inserts the image into MediaStore and broadcasts a media scan for
     * the file, so it shows up in gallery apps. Any failure is logged and reported with a toast.
     */
    private fun saveImage(bitmap: Bitmap) {
        activity?.runOnUiThread {
            try {
                val path = "share_" + System.currentTimeMillis() + ".png"
                val path1 = mContext.getExternalFilesDir(null).toString() + "/shareData/" + path
                FileUtils.createOrExistsFile(File(path1))
                val fileOutputStream = FileOutputStream(path1)
                fileOutputStream.use { bitmap.compress(Bitmap.CompressFormat.PNG, 51, it) }
                MediaStore.Images.Media.insertImage(
                    mContext.contentResolver,
                    path1,
                    path,
                    null
                )
                val intent = Intent()
                intent.action = "android.intent.action.MEDIA_SCANNER_SCAN_FILE"
                intent.data = Uri.fromFile(File(path1))
                mContext.sendBroadcast(intent)
                showToast("保存成功", 0)
            } catch (e: Exception) {
                LogUtils.e(e.message)
                showToast("保存失败", 1)
            }
        }
    }
    private fun initX5WebView() {
        webview?.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                    s ?: return false
                    if (s.contains("work.weixin.qq.com/")) {
                        //企业微信特殊处理
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(s))
                            startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            showToast("微信未安装，请安装后使用", 1)
                            return false
                        }
                    }
                    // Links on the host of the ECG history page stay in this view, which carries the
                    // app's bridges and file access; every other link opens outside the app.
                    if (Uri.parse(s).host == Uri.parse(mLoadContent).host) {
                        webView?.loadUrl(s)
                        return true
                    }
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s)))
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true

                }

                // The image click handlers are injected again after every page load, because each
                // new document has its own img elements.
                override fun onPageFinished(webView: WebView?, s: String?) {
                    super.onPageFinished(webView, s)
                    addImageClickListener()
                }

                // Cancelling aborts the load on any certificate error, so such pages are never
                // shown.
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    handler?.cancel()
                }

                // Hides the header back arrow while the URL contains the history path and shows it
                // on every other page. This runs on the UI thread because it changes views.
                override fun doUpdateVisitedHistory(webView: WebView?, s: String?, b: Boolean) {
                    activity?.runOnUiThread {
                        val goback = requireView().findViewById<ImageView>(R.id.iv_back)
                        if (s != null && !TextUtils.isEmpty(s) && s.contains("arrhythmia/history")) {
                            //历史页面
                            goback.visibility = View.GONE
                        } else {
                            goback.visibility = View.VISIBLE
                        }
                    }
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(webView: WebView?, i: Int) {
                    // At 100 the bar is hidden. Any lower value updates the bar and shows it
                    // again, so a new navigation brings it back.
                    if (i == 100) {
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progress).progress = i
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    }
                }

                override fun onReceivedTitle(webView: WebView?, s: String?) {
                    super.onReceivedTitle(webView, s)
                    // Only acts when mTitle is empty. In that case, titles starting with "http"
                    // (the page address shown instead of a real title) are blanked rather than
                    // displayed.
                    if (TextUtils.isEmpty(mTitle)) {
                        if (TextUtils.isEmpty(s)) {
                            requireView().findViewById<TextView>(R.id.tv_tab_title).text = ""
                        } else {
                            if (s!!.startsWith("http")) {
                                requireView().findViewById<TextView>(R.id.tv_tab_title).text = ""
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_tab_title).text = s
                            }
                        }
                    }
                }

                // Older engines call this entry point. The Uri callback is stored and answered in
                // onActivityResult or in chooseFile's denial path.
                override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                    mFileChooserCallBack4 = uploadMsg
                    chooseFile()
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    // Returning true takes over the request, so the callback must be answered
                    // exactly once; onActivityResult or chooseFile's onDenied does this and then
                    // clears it.
                    mFileChooserCallBack5 = filePathCallback
                    chooseFile()
                    return true

                }
            }
            isHorizontalScrollBarEnabled = false
            val builtInSet: WebSettings = settings
            builtInSet.allowFileAccess = true
            builtInSet.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            builtInSet.setSupportZoom(true)
            builtInSet.builtInZoomControls = true
            builtInSet.useWideViewPort = true
            builtInSet.displayZoomControls = false
            builtInSet.setSupportMultipleWindows(false)
            builtInSet.loadWithOverviewMode = true
            builtInSet.setAppCacheEnabled(true)
            builtInSet.databaseEnabled = true
            builtInSet.domStorageEnabled = true
            // LOAD_NO_CACHE makes each load go to the network even though the app cache and DOM
            // storage are enabled above.
            builtInSet.cacheMode = WebSettings.LOAD_NO_CACHE
            builtInSet.javaScriptEnabled = true
            builtInSet.setGeolocationEnabled(true)
            builtInSet.allowFileAccess = true
            // Long.MAX_VALUE places no size limit on the app cache.
            builtInSet.setAppCacheMaxSize(Long.MAX_VALUE)
            val appCachePath = mContext.getDir("appcache", 0).path
            builtInSet.setAppCachePath(appCachePath)
            val databasePath = mContext.getDir("databases", 0).path
            builtInSet.setDatabasePath(databasePath)
            val geolocationDatabasePath = mContext.getDir("geolocation", 0).path
            builtInSet.setGeolocationDatabasePath(geolocationDatabasePath)
            builtInSet.pluginState = WebSettings.PluginState.ON_DEMAND
            // The same bridge type is exposed under two names. The script injected by
            // addImageClickListener calls it as window.APP.
            addJavascriptInterface(WebJsInterface(mContext), "nativeApp")
            addJavascriptInterface(WebJsInterface(mContext), "APP")
            // An empty page address falls back to a fixed public site, and the method returns
            // before the delayed load is scheduled.
            if (TextUtils.isEmpty(mLoadContent)) {
                loadUrl("https://www.baidu.com")
                return
            }
            // The first load is delayed by 200 ms on the main thread's Handler. The lambda reads
            // webview again instead of capturing it.
            Handler().postDelayed({
                webview?.loadUrl(mLoadContent)
            }, 200)
        }


    }

    private fun chooseSave(bitmap: Bitmap) {
        PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { }
        // If storage permissions are granted, the bitmap is saved; if denied, a toast is shown.
        // The rationale listener always asks again, without any explanation step of its own.
        PermissionUtils.permission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                saveImage(bitmap)
            }

            override fun onDenied() {
                showToast("应用存储权限被拒绝，请打开再保存", 1)
            }
        }).rationale(object : PermissionUtils.OnRationaleListener {
            override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                shouldRequest!!.again(true)
            }
        }).request()
    }

    /**
     * Runs for both file-chooser paths. When permission is granted, it opens a picker for any
     * openable file type. When it is denied, both pending callbacks receive null and are cleared,
     * so the page's file input is not left waiting.
     */
    private fun chooseFile() {
        PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定", arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {}
        PermissionUtils.permission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "*/*"
                    startActivityForResult(i, CHOOSE_FILE_REQUEST_CODE)
                }

                override fun onDenied() {
                    showToast("权限被拒绝", 1)
                    mFileChooserCallBack5?.onReceiveValue(null)
                    mFileChooserCallBack4?.onReceiveValue(null)
                    mFileChooserCallBack5 = null
                    mFileChooserCallBack4 = null
                }

            }).rationale(object : PermissionUtils.OnRationaleListener {
                override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                    shouldRequest!!.again(true)
                }

            }).request()


    }

    /***
     * 注入js函数，监听所有图片的点击。
     */
    fun addImageClickListener() { // 这段js函数的功能就是，遍历所有的图片，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        // The script first collects every img src into an array, then makes each image's click
        // call openImage with its own src and the whole array. For a page with three images,
        // tapping the second one passes that image's src and a three-element list. webview!!
        // relies on this being called only after initView.
        webview!!.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                " var array=new Array(); " +
                " for(var j=0;j<objs.length;j++){ array[j]=objs[j].src; }" +
                         "for(var i=0;i<objs.length;i++) " +
                         " {    objs[i].onclick=function() " +
                         "     {" +
                         "          window.APP.openImage(this.src,array);" +
                         "      }" +
                         "  }" +
                         "})()")
    }
    /**
     * A successful pick on API 21 and above arrives as a one-element array; uri!! throws if the
     * result carries no data Uri. Any result that is not OK, or has null data, answers the pending
     * callback with null whatever the request code. Clearing both callbacks at the end means each
     * request is answered only once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                val uri = data.data
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFileChooserCallBack5?.onReceiveValue(arrayOf(uri!!))
                } else {
                    mFileChooserCallBack4?.onReceiveValue(uri)
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFileChooserCallBack5?.onReceiveValue(null)
            } else {
                mFileChooserCallBack4?.onReceiveValue(null)
            }
        }
        mFileChooserCallBack5 = null
        mFileChooserCallBack4 = null
    }

    /**
     * Forwards the fragment's lifecycle to the WebView, so page timers and media pause and resume
     * with the screen.
     */
    override fun onResume() {
        super.onResume()
        webview?.onResume()

    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }


    /**
     * Unregisters from the bus first, so late events no longer reach a destroyed WebView. It then
     * destroys the view, removes it from ll_root and detaches the WeChat API.
     */
    private fun clearData() {
        Bus.unregister(this)
        mFileChooserCallBack4 = null
        mFileChooserCallBack5 = null
        webview?.apply {
            removeAllViews()
            destroy()
        }

        view?.findViewById<LinearLayout>(R.id.ll_root)?.removeAllViews()
        wxApi?.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearData()
    }

    /**
     * The subscription is tied to this fragment by registerInBus and removed in clearData. Each
     * event is handled on the UI thread because it touches views and the WebView.
     */
    private fun initBus() {
        Bus.bus.ofType(WebEntity::class.java).subscribe {
            activity?.runOnUiThread {
                when (it.type) {
                    "token" -> {
                        //web请求token
                        val mpostWeb = PostWebEntity()
                        if (AppUtils.isAppDebug()){
                            // The origin depends on the build type and is passed as postMessage's
                            // target origin, so the token is delivered only if the loaded page is
                            // on that origin.
                            mpostWeb.origin = "https://webview-test.example/"
                        }else{
                            mpostWeb.origin = "https://webview.example/"
                        }

                        val postToke = PostTokenEntity()
                        postToke.type = "token"
                        postToke.payload = SpConstant.getToken()
                        postToke.eventId = it.eventId
                        mpostWeb.data = postToke
                        // The result is postMessage with the JSON of postToke as the first
                        // argument and the quoted origin as the second. The page can match the
                        // reply to its request through eventId.
                        val javascript: String =
                            "javascript:postMessage(" + GsonUtils.toJson(postToke)
                                .toString() + ",\"" + mpostWeb.origin + "\")"
                        // post queues loadUrl on the view's message queue instead of running it
                        // inside the bus callback.
                        webview?.post { webview?.loadUrl(javascript) }
                    }
                    "share" -> {
                        // Reveals the share button and stores what shareBnt needs. The page value
                        // "report" keeps reportType "report", and any other page becomes
                        // "heart_report" and also sends an analytics event.
                        requireView().findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
                        batchId = it.payload.batchId
                        reportType =if (it.payload.page == "report") "report" else "heart_report"
                        if (!it.payload.page.equals("report")) {
                            MANServiceUtils.send("1_xd_report_click", 0L, "WebView", null)
                        }
                    }
                    "route-push" -> {

                    }
                    "close" -> {

                    }
                }
            }

        }.registerInBus(this)
    }
}
