/*
 * Builds Glide request options that turn off animation, set placeholder and error drawables, cache
 * on disk with DiskCacheStrategy.ALL, and can add circular cropping.
 */
package com.misaria.g08android.utils

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class GlideLodeUtils{
    companion object {

        fun getGlideRequestOptions(place: Int, error: Int, isCircle: Boolean): RequestOptions {
            val options = RequestOptions()
            // The return values are ignored because each call changes this same options object.
            options.dontAnimate()
            /**
             *  占位的drawable
             * 异常时的drawable
             */
            options.placeholder(place)
                    .error(error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

            // CircleCrop is added only when isCircle is true; otherwise no transform is set.
            if (isCircle) {
                options.transform(CircleCrop())
            }

            return options
        }
    }


}
