/*
 * Loads each banner image through the shared loadImage extension, with radio set to 8.
 */
package com.misaria.g08android.utils

import android.content.Context
import android.widget.ImageView

import com.xx.baseuilibrary.util.loadImage

import com.youth.banner.loader.ImageLoader

class BannerHelper : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Throws if imageView is null or if path is not a String.
        imageView!!.loadImage(path as String, radio = 8)
    }
}
