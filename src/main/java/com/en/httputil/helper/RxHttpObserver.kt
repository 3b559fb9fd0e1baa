/*
 * Abstract Rx observer that turns wrapped HTTP responses and transport failures into two
 * callbacks, the success onCompleted and a message-plus-code onError. Loading callbacks wrap the
 * request's life: onStart calls onLoadingStart, and onComplete, onError and doCancel each call
 * onLoadingFinish.
 */
package com.en.httputil.helper

import com.en.httputil.entity.BaseResponseEntity
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class RxHttpObserver<T> : HttpResultObserver<T>(), RxHelper.OnLoadingStatusListener {

    override fun onStart() {
        onLoadingStart()
    }

    fun doCancel() {
        cancel()
        onLoadingFinish()
    }

    override fun onComplete() {
        onLoadingFinish()
    }

    /**
     * Exceptions are mapped to user-facing messages, and every branch passes the code "404"
     * whatever the exception type.
     */
    override fun onError(throwable: Throwable) {
        onLoadingFinish()
        (throwable as java.lang.Throwable).printStackTrace()
        if (throwable is HttpException) {
            // Both 500 and 404 status codes give the same generic server-error text; other HTTP
            // codes pass the exception message through.
            if (throwable.code() == 500 || throwable.code() == 404) {
                onError("服务器错误,请稍后重试", "404")
            } else {
                onError(throwable.message, "404")
            }
        } else if (throwable is ConnectException) {
            onError("网络连接异常", "404")
        } else if (throwable is UnknownHostException) {
            onError("网络连接异常", "404")
        } else if (throwable is SocketTimeoutException) {
            onError("连接服务器超时,请稍后重试", "404")
        } else {
            onError(throwable.message, "404")
        }
    }

    /**
     * A response whose success flag is false still arrives through onNext, so it is routed to
     * onError with the server's own message and errcode.
     */
    override fun onNext(responseBean: BaseResponseEntity<T>) {
        if (responseBean.success) {
            onCompleted(responseBean.message, responseBean.data)
        } else {
            onError(responseBean.message, responseBean.errcode)
        }
    }

}
