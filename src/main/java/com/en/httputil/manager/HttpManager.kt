/*
 * Process-wide singleton that builds and caches the HTTP stack used to create Retrofit service
 * interfaces. The OkHttpClient and Retrofit are built lazily on first read, and Retrofit depends
 * on the client getter. mApiConfigProvider must be assigned before the first createApi call.
 */
package com.en.httputil.manager

import com.en.httputil.config.ApiConfigProvider
import com.en.httputil.gson.GsonConverterFactory
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

open class HttpManager private constructor() {

    companion object {

        /**
         * The SYNCHRONIZED lazy delegate means concurrent first callers still get a single
         * instance.
         */
        val instance: HttpManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpManager()
        }

        @JvmName("sharedInstance")
        fun getInstance(): HttpManager = instance
    }

    /**
     * Read only when the client is first built, so changing it afterwards has no effect on a
     * cached client.
     */
    private var TIME_OUT_SECONDS = 10.toLong()

    var mApiConfigProvider: ApiConfigProvider? = null

    var mOkHttpClient: OkHttpClient? = null
        get() {
            // Reads return a cached client with 10-second read, write and connect timeouts;
            // assigning null forces a rebuild on the next read.
            if (field == null) {
                field = OkHttpClient.Builder()
                    .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .build()
            }
            return field
        }

    open var mRetrofit: Retrofit? = null
        get() {
            // Checked on every read, even when Retrofit is already cached.
            if (mApiConfigProvider == null) throw NullPointerException("ApiConfigProvider没有被设置")
            // The base URL is captured once here, so a provider that changes its URL later is not
            // picked up unless mRetrofit is set back to null.
            if (field == null) {
                field = Retrofit.Builder()
                    .baseUrl(mApiConfigProvider!!.getApiBaseUrl())
                    .client(mOkHttpClient!!)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            }
            return field
        }

    open fun <T> createApi(service: Class<T>): T {
        return mRetrofit?.create(service)!!
    }
}
