/*
 * Last guide page. It only plays gif_guide_3 once in image_gif and recycles it on destroy. It has
 * no skip handler because GuideActivity's bnt_next appears on this page.
 */
package com.misaria.g08android.ui.login

import android.view.View

import com.misaria.g08android.R
import com.xx.baseuilibrary.lazy.BaseLazyFragment

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GuideFragment3 : BaseLazyFragment() {


    /**
     * Created in lazyLoad; null before then.
     */
    private var gifDrawable :GifDrawable? = null

    override fun lazyLoad() {
        gifDrawable = GifDrawable(resources,R.drawable.gif_guide_3)
        view!!.findViewById<GifImageView>(R.id.image_gif).setImageDrawable(gifDrawable)
        gifDrawable?.start()
        // A loop count of 1 means one playthrough.
        gifDrawable?.loopCount = 1
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_guide_3
    }

    override fun initView(view: View) {

    }

    override fun initData() {

    }

    override fun initEvent(view: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call covers the case where the page was never lazily loaded.
        gifDrawable?.recycle()
    }

}
