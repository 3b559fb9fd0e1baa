/*
 * Startup agreement dialog that must be answered with one of its two buttons, each reported to
 * action as BNT_NO or BNT_YES before closing. After filling title, body and button labels, it
 * rebuilds the body's link spans as MyURLSpan so that tapping a link opens an in-app web page
 * instead of the default link handling.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.misaria.g08android.R
import com.misaria.g08android.ui.login.SplashWebViewActivity
import com.en.libcommon.dialog.BaseDialog

/**
 * 包名：com.misaria.g08android.widget
 * 描述： 起屏协议弹窗
 */
class SplashDialog @JvmOverloads constructor(context: Context, title: String, content: String?, textLeft: String, textRight: String, action: (type: Int) -> Unit) :
    BaseDialog(context) {
    /**
     * Replaces a plain URLSpan so a tap compares the link against two fixed targets, ignoring
     * case, and opens the matching page in SplashWebViewActivity. Any other link does nothing.
     */
    class MyURLSpan(url: String, private val context: Context) : URLSpan(url) {

        override fun onClick(widget: View) {


            val url = this.url
            if (!TextUtils.isEmpty(url)) {
                if ("xxs://lisense/a".equals(url, true)) {
                    //跳转用户协议
                    SplashWebViewActivity.start(context,"服务协议","https://static.vendor.example/g08/eula/service-statement.html")
                } else if ("xxs://lisense/b".equals(url, true)) {
                    //隐私政策
                    SplashWebViewActivity.start(context,"隐私政策","https://webview.vendor.example/privacy/app/v2")
                }
            }

        }

    }
    /**
     * Values passed to action: 0 for the left button, 1 for the right one.
     */
    companion object {
        //左边按钮
        const val BNT_NO = 0
        //右边按钮
        const val BNT_YES = 1
    }
    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_splash, null)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        view.findViewById<TextView>(R.id.tv_title).text = title
        // With null content the layout's own text is kept, and the link handling below then works
        // on that text.
        if(content != null){
            view.findViewById<TextView>(R.id.tv_content).text = content
        }
        view.findViewById<Button>(R.id.negtive).text = textLeft
        view.findViewById<Button>(R.id.positive).text = textRight
        // Back press and outside taps are both blocked, so the only ways to close the dialog are
        // the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        //文本富类
        var spanText = view.findViewById<TextView>(R.id.tv_content).text
        // Link handling runs only when the current text is a SpannedString; any other text type is
        // left without clickable links.
        if(spanText is SpannedString){
            var spans = spanText.getSpans(0,spanText.length,URLSpan::class.java)
            var spannables = SpannableStringBuilder(spanText)
            // The copy is emptied of every span, including styling, so only the links re-added
            // below survive. For example, a link covering characters 5 to 9 is put back as a
            // MyURLSpan over exactly 5 to 9.
            spannables.clearSpans()
            for (span in spans) {
                var myURLSpan = MyURLSpan(span.url, context)
                spannables.setSpan(myURLSpan,spanText.getSpanStart(span),spanText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            view.findViewById<TextView>(R.id.tv_content).text = spannables
            // Without LinkMovementMethod the TextView would not pass taps to the spans, and the
            // links would not respond.
            view.findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        }

        view.findViewById<Button>(R.id.negtive).setOnClickListener {
            action(BNT_NO)
            dismiss()
        }

        view.findViewById<Button>(R.id.positive).setOnClickListener {
            action(BNT_YES)
            dismiss()
        }

    }

}
