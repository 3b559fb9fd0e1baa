/*
 * Second guide page, the same as the first apart from its layout and GIF. lazyLoad plays
 * gif_guide_2 once. tv_next skips the guide by clearing SpConstant.fistLogin, opening
 * LoginActivity and finishing the host activity. onDestroy recycles the drawable if it was ever
 * created.
 */
package com.misaria.g08android.ui.login

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.misaria.g08android.R
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.lazy.BaseLazyFragment

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GuideFragment2 : BaseLazyFragment() {

    /**
     * Stays null if lazyLoad never ran, so every later use is null-safe.
     */
    private var gifDrawable :GifDrawable? = null
    override fun lazyLoad() {
        gifDrawable = GifDrawable(resources,R.drawable.gif_guide_2)
        view!!.findViewById<GifImageView>(R.id.image_gif).setImageDrawable(gifDrawable)
        gifDrawable?.start()
        // Plays the GIF a single time rather than looping.
        gifDrawable?.loopCount = 1
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_guide_2
    }

    override fun initView(view: View) {

    }

    override fun initData() {

    }

    override fun initEvent(view: View) {
        getView()!!.findViewById<TextView>(R.id.tv_next).setOnClickListener {
            SpConstant.fistLogin = false
            startActivity(Intent(mContext,LoginActivity::class.java))
            // Ends GuideActivity so back from the login screen does not return to the guide.
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the decoded GIF memory held by the drawable.
        gifDrawable?.recycle()
    }
}
