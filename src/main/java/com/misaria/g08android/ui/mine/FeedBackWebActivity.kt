/*
 * Hosts a feedback page in a WebView that is built a moment after layout, then POSTs the user's
 * nickname, avatar, openid, a device and app description, and the launch type to the fixed
 * feedback URL. The WebView client keeps https navigation on the feedback URL's host and hands
 * other links to outside apps. The chrome client drives the progress bar and header title, and
 * sends page file pickers through a permission request to a system content picker. That picker's
 * result comes back in onActivityResult to whichever stored callback is set. After each finished
 * load, injected script makes every image call the "nativeApp" JavaScript interface, while back
 * handling walks WebView history and lifecycle calls are forwarded to the WebView before it is
 * torn down.
 */
package com.misaria.g08android.ui.mine

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.net.URLEncoder
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.misaria.g08android.R
import com.misaria.g08android.utils.WebViewKeyBoardUtils
import com.misaria.g08android.web.WebJsInterface
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.sp.SpConstant
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_webview.*

class FeedBackWebActivity : BaseMvpViewActivity() {

    companion object {
        /**
         * Both extras are read lazily by this activity. An empty title lets the page's own title
         * fill the header, as handled in onReceivedTitle.
         */
        fun start(context: Context, title: String, type: String) {
            context.startActivity(
                Intent(context, FeedBackWebActivity::class.java).putExtra("title", title)
                    .putExtra("type", type)
            )
        }
    }


    // Sent as customInfo in the POST body. A missing extra becomes the text "null" there, because
    // it goes through a string template.
    private val type: String? by lazy {
        intent.getStringExtra("type")
    }

    private val mTitle: String? by lazy {
        intent.getStringExtra("title")
    }

    // Stays null until the delayed task in initView runs, so code that can run earlier has to
    // handle null.
    private var webview: WebView? = null

    // Ties the picker launched from chooseFile to its result in onActivityResult.
    private val CHOOSE_FILE_REQUEST_CODE = 12
    // Each chooser request sets only one of these: the array form comes from onShowFileChooser,
    // the single-Uri form from openFileChooser. They are answered in onActivityResult, or answered
    // with null and cleared in onDenied.
    private var mFileChooserCallBack5: ValueCallback<Array<Uri>>? = null
    private var mFileChooserCallBack4: ValueCallback<Uri>? = null

    override fun getActivityLayoutId(): Int = R.layout.activity_webview


    // Serves both as the POST target and as the only host allowed to load inside the WebView.
    private val url = "https://support.qq.com/embed/phone/131546/new-post"

    override fun initData() {

    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        //根据主题颜色来设置状态栏的文字的颜色
        if (MyUtils.getDarkModeStatus(mContext)) {
            // Dark mode gets light status-bar icons; otherwise dark icons are used so they stay
            // visible on the transparent bar.
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(ScreenUtils.getScreenWidth(), BarUtils.getStatusBarHeight())
        tv_tab_title.text = mTitle

        // Must run before the WebView is constructed in the delayed task below, since from API 29
        // it makes QbSdk use the system WebView.
        if (Build.VERSION.SDK_INT >= 29) QbSdk.forceSysWebView()      //强制使用系统WebView

        // The WebView is created 10 ms later and added to ll_root with zero height and weight 1,
        // so it fills the space left under the header. Its bottom margin equals the navigation bar
        // height.
        ll_root.postDelayed({
            webview = WebView(mContext)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
            layoutParams.setMargins(0, 0, 0, BarUtils.getNavBarHeight())
            ll_root.addView(webview, layoutParams)
            initX5WebView()

        }, 10)


        WebViewKeyBoardUtils.assistActivity(this)

    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            // Mirrors the hardware back key in onKeyDown: step back through history first, close
            // only when none is left.
            if (webview?.canGoBack()!!) {
                webview?.goBack()
            } else {
                finish()
            }
        }

    }

    private fun initX5WebView() {

        webview!!.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the link itself, and only https links on the
            // feedback URL's host qualify. Anything else, such as a tel: link or another site, is
            // offered to an outside app while the WebView stays put. If no app can open it, the
            // click is dropped.
            override fun shouldOverrideUrlLoading(p0: WebView?, p1: String?): Boolean {
                if (p1 == null) return false
                val target = Uri.parse(p1)
                if (target.scheme == "https" && target.host == Uri.parse(url).host) {
                    return false
                }
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, target))
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                // Runs after every finished load, since the handlers live on the page's DOM and a
                // new page starts without them.
                addImageClickListener()
            }
        }
        webview!!.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(p0: WebView?, p1: Int) {
                // At 100 the bar hides. Any other value, such as 40, sets the bar to 40 and shows
                // it again, so each new load brings it back.
                if (p1 == 100) {
                    progress.visibility = View.GONE//webView加载完成隐进度条
                } else {
                    progress.progress = p1
                    progress.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(p0: WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
                // The page title is used only when no title extra was given. A title starting with
                // "http", such as the page URL itself, leaves the header empty.
                if (TextUtils.isEmpty(mTitle)) {
                    if (TextUtils.isEmpty(p1)) {
                        tv_tab_title.text = ""
                    } else {
                        if (p1!!.startsWith("http")) {
                            tv_tab_title.text = ""
                        } else {
                            tv_tab_title.text = p1
                        }
                    }
                }
            }

            // Android 5.0 及以上使用 onShowFileChooser 选择文件
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true claims the request, so the stored callback must later be answered
                // from onActivityResult or onDenied.
                mFileChooserCallBack5 = filePathCallback
                chooseFile()
                return true
            }

            // Android 5.0 以下使用 openFileChooser 选择文件
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                // Same flow as onShowFileChooser, but with the single-Uri callback.
                mFileChooserCallBack4 = uploadMsg
                chooseFile()
            }

        }

        //左右滚动条隐藏
        webview!!.isHorizontalScrollBarEnabled = false
        // File access stays off and zoom is disabled. JavaScript is enabled so the injected image
        // script and the nativeApp interface can run, and DOM storage is on for the page's own
        // storage.
        val webSettings: WebSettings = webview!!.settings
        webSettings.setAllowFileAccess(false)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setAppCacheEnabled(false)
        webSettings.setDomStorageEnabled(true)
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setAllowFileAccess(false)
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        // Mode 0 is Context.MODE_PRIVATE, so the geolocation database lives in an app-private
        // directory.
        val appCachePath = getDir("geolocation", 0).path
        webSettings.setGeolocationDatabasePath(appCachePath)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        // The name must match window.nativeApp in the script injected by addImageClickListener.
        webview!!.addJavascriptInterface(WebJsInterface(this), "nativeApp") // 注入JS接口

        val openid = SpConstant.getUserID()// 用户openid
        val nickname = SpConstant.getNickName() //昵称
        val avatar = SpConstant.getAvatar()// 头像
        val os =
            AppUtils.getAppVersionName()// 应用版本号
        val sysVersion = DeviceUtils.getSDKVersionName()// 系统版本号
        val phoneType =
            DeviceUtils.getManufacturer() + DeviceUtils.getModel() // 手机型号
        // For example, sysVersion "11", phoneType "XY" and app version "1.0" give
        // "Android11-XY-1.0". Manufacturer and model are joined without a separator.
        val systemInfo =
            "Android" + sysVersion + "-" + phoneType + "-" + os // 操作手机系统


        val sb = StringBuilder()
        // Each value is URL-encoded as UTF-8 into a form body, so a nickname "A B" is sent as
        // nickname=A+B. Null values appear as the text "null".
        sb.append("nickname=" + URLEncoder.encode("$nickname", "UTF-8") + "&avatar=" + URLEncoder.encode("$avatar", "UTF-8"))
        sb.append("&openid=" + URLEncoder.encode("$openid", "UTF-8") + "&os=" + URLEncoder.encode(systemInfo, "UTF-8"))
        sb.append("&customInfo=" + URLEncoder.encode("$type", "UTF-8"))

        // Kotlin's toByteArray defaults to UTF-8, and URLEncoder output is ASCII, so each byte
        // matches one character of the body.
        val postData = sb.toString().toByteArray()
        webview!!.postUrl(url, postData)

    }


    /**
     * 选择文件
     */
    private fun chooseFile() {

        PermissionDialog(
            mContext,
            "提示",
            "相机、存储权限使用说明：\n1、用于帮您设置头像、保存图片，实现扫一扫功能；\n2、用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {

        }
        // Asks for camera and storage permissions, and a rationale prompt always requests again.
        // Once granted, a picker for any openable content of any MIME type opens, and its result
        // returns through onActivityResult under CHOOSE_FILE_REQUEST_CODE.
        PermissionUtils.permission(

            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "*/*" //设置类型，
                    startActivityForResult(
                        i,
                        CHOOSE_FILE_REQUEST_CODE
                    )
                }

                // Answers both stored callbacks with null and clears them, so the page's file
                // input is released and the next request starts fresh.
                override fun onDenied() {
                    showToast("权限被拒绝")
                    mFileChooserCallBack5?.onReceiveValue(null)
                    mFileChooserCallBack4?.onReceiveValue(null)
                    mFileChooserCallBack5 = null
                    mFileChooserCallBack4 = null
                }
            }).rationale { _, shouldRequest -> shouldRequest.again(true) }.request()
    }


    // The script gathers every img src into one array. Clicking an image calls
    // window.nativeApp.openImage with its own src and the full list.
    private fun addImageClickListener() { // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        // A javascript: URL runs the script in the current page. The src array is built when the
        // script runs, so images added afterwards get no handler and are not in the list passed to
        // openImage.
        webview!!.loadUrl(
            "javascript:(function(){var objs = document.getElementsByTagName(\"img\");  var array=new Array();  for(var j=0;j<objs.length;j++){ array[j]=objs[j].src; }for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.nativeApp.openImage(this.src,array);      }  }})()"
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // API 21 and up answers the array callback, wrapping the single picked Uri; below that the
        // single-Uri callback is used. A cancelled pick, or one with no data, answers with null so
        // the page can try again.
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                val result = intent.data
                if (Build.VERSION.SDK_INT >= 21) {
                    mFileChooserCallBack5!!.onReceiveValue(arrayOf(result!!))
                } else {
                    mFileChooserCallBack4!!.onReceiveValue(result)
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                mFileChooserCallBack5!!.onReceiveValue(null)
            } else {
                mFileChooserCallBack4!!.onReceiveValue(null)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through WebView history. When there is none, or the WebView is not
        // built yet, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val wv = webview
            if (wv != null && wv.canGoBack()) {
                wv.goBack()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onResume() {
        super.onResume()
        // The ?. call covers the moment before the delayed task has created the WebView.
        webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }

    override fun onDestroy() {
        mFileChooserCallBack5 = null
        mFileChooserCallBack4 = null
        // The WebView is detached from its parent, then stopped, has JavaScript turned off, and
        // has its history and child views cleared before destroy. The file callbacks are dropped
        // first, so none is answered after teardown.
        if (webview != null) {
            val parent = webview?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview?.stopLoading()
            webview?.settings?.javaScriptEnabled = false
            webview?.clearHistory()
            webview?.removeAllViews()
            webview?.destroy()
        }
        ll_root.removeAllViews()
        super.onDestroy()
    }
}
