/*
 * Kotlin view extensions. loadImage sends every image through startLoadImage, which skips
 * destroyed Activities and applies options from getGlideRequestOptions. The other helpers format
 * numbers, set HTML text, resize a view, colour a substring and toggle strike-through.
 */
package com.xx.baseuilibrary.util

import android.app.Activity
import android.graphics.Paint
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.xx.baseuilibrary.R

//通过加载图片 找到imgview的大小
fun ImageView.loadImage(any: Any?, place: Int = R.drawable.mis_default_error, error: Int = R.drawable.mis_default_error, isCircle: Boolean = false, radio: Int = 0) {
    // null becomes an empty string, so startLoadImage always gets a non-null model.
    var u = any ?: ""
    if (u is String) {
        if (u.startsWith("http")) {
            post {
                u = "$u?x-oss-process=image/resize,w_$width"
                startLoadImage(u, place, error, isCircle, radio, this)
            }
        } else {
            startLoadImage(u, place, error, isCircle, radio, this)
        }
    } else {
        startLoadImage(u, place, error, isCircle, radio, this)
    }
}


private fun startLoadImage(u: Any, place: Int, error: Int, isCircle: Boolean, radio: Int, imageView: ImageView) {
    // Nothing is loaded into a destroyed Activity. A view whose context is no Activity (a themed
    // wrapper, the application) is loaded too. Glide is bound to the application context instead.
    val activity = imageView.context as? Activity
    if (activity != null && MyUtils.isDestroy(activity)) return
    Glide.with(imageView.context.applicationContext).load(u).apply(getGlideRequestOptions(place, error, isCircle, radio)).into(imageView)
}


private fun getGlideRequestOptions(place: Int, error: Int, isCircle: Boolean, radio: Int): RequestOptions {
    val options = RequestOptions()
    options.dontAnimate()
    options.placeholder(place)
    options.error(error)
    options.diskCacheStrategy(DiskCacheStrategy.ALL)
    if (isCircle) {
        options.transform(CircleCrop())
    }
    // radio is in dp. Example: 8 on a density-2.0 screen gives a 16 px radius. transforms replaces
    // any earlier transform, so rounded corners win when isCircle is also true.
    if (radio != 0) {
        options.transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(radio.toFloat())))
    }
    return options

}

/**
 * Example: 3.14159.format(2) gives "3.14". The default locale is used, so the decimal separator
 * may be a comma.
 */
fun Number.format(digits: Int) = String.format("%.${digits}f", this.toDouble())

//设置富文本
@Suppress("DEPRECATION")
fun TextView.setHtmlText(content: String) {
    // The single-argument fromHtml is deprecated, hence the suppression.
    text = Html.fromHtml(content)
}


fun View.setWidthHeight(w: Int, h: Int) {
    // Values are in pixels, and the view must already have layout params, or this access fails.
    val layoutParams = layoutParams
    layoutParams.height = h
    layoutParams.width = w
    setLayoutParams(layoutParams)
}

// Some screens call it with the view as the first argument.
@JvmName("setWidthHeightOf")
fun setWidthHeight(view: View, w: Int, h: Int) = view.setWidthHeight(w, h)

//设置高亮特殊字符串
fun TextView.setSpannableString(spannableString: String, color: Int) {
    val msg = text.toString()
    // Only the first occurrence is coloured. Example: in "a-b-b" with "b", only index 2 to 3 is
    // coloured. Rebuilding from plain text drops any earlier spans.
    if (msg.contains(spannableString)) {
        val msp = SpannableString(msg)
        msp.setSpan(ForegroundColorSpan(color), msg.indexOf(spannableString), msg.indexOf(spannableString) + spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = msp
    }

}


fun TextView.isShowCenterLine(bool: Boolean) {
    // Changes the TextView's own Paint. Turning the line on also adds anti-aliasing, while turning
    // it off clears only the strike-through flag.
    val textPaint = paint
    textPaint.apply {
        //中划线
        flags = if (bool) flags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}
