/*
 * start() passes the page title and URL as extras. initView builds the WebView in code and adds it
 * to ll_root with weight 1, so it fills the space below the title bar, and a progress bar follows
 * loading. onDestroy detaches the WebView from ll_root before destroying it.
 */
package com.misaria.g08android.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.misaria.g08android.R
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * Shows the agreement and policy pages linked from the consent dialog, before the user has agreed to anything.
 */
class SplashWebViewActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, SplashWebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }

    private lateinit var mWebView: WebView

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = intent.getStringExtra("title")
        tv_right.visibility = View.GONE
        // Created in code rather than inflated, so this activity owns it and can detach and
        // destroy it in onDestroy.
        mWebView = WebView(this)
        ll_root.addView(mWebView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // The bar stays visible until loading reaches 100.
                progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
    }

    override fun initData() {
        // A missing url extra throws here; start() always supplies one.
        mWebView.loadUrl(intent.getStringExtra("url")!!)
    }

    override fun initEvent() {
        iv_back.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Guards the case where initView never created the WebView.
        if (::mWebView.isInitialized) {
            // Detaching first means the view is out of the hierarchy when destroy runs.
            ll_root.removeView(mWebView)
            mWebView.destroy()
        }
        super.onDestroy()
    }
}
