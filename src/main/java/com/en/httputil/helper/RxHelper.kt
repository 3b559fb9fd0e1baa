/*
 * Provides an Rx transformer and a loading-callback interface for the HTTP helpers.
 */
package com.en.httputil.helper

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxHelper {

    /**
     * Apply with compose: upstream work runs on the IO scheduler and results arrive on the Android
     * main thread.
     */
    fun <T> io_main(): ObservableTransformer<T, T> {
        return ObservableTransformer { tObservable ->
            tObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    interface OnLoadingStatusListener {
        fun onLoadingStart()
        fun onLoadingFinish()
    }
}
