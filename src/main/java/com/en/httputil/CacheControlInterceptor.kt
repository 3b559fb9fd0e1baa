package com.en.httputil

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: API responses are not cached.
 */
class CacheControlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The header is replaced, not appended, so any Cache-Control the server sent is dropped.
        return chain.proceed(chain.request()).newBuilder()
            .header("Cache-Control", "no-cache")
            .removeHeader("Pragma")
            .build()
    }
}
