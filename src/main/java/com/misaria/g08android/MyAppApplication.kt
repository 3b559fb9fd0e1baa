/*
 * On process start, records whether the app build is debuggable, then, only in the main process,
 * sets up the utility library, the file downloader and the shared HTTP manager. The HTTP setup
 * installs a host provider, then rebuilds the manager's current OkHttp client with logging,
 * bearer-token and cache-control interceptors, so later requests made through the manager pass
 * through them.
 */
package com.misaria.g08android

import android.support.multidex.MultiDexApplication
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.misaria.g08android.utils.MyAndroidUtils
import com.en.httputil.CacheControlInterceptor
import com.en.httputil.config.ApiConfigProvider
import com.en.httputil.manager.HttpManager
import com.liulishuo.filedownloader.FileDownloader
import okhttp3.logging.HttpLoggingInterceptor

class MyAppApplication : MultiDexApplication() {



    private var isDebug = true
    override fun onCreate() {
        super.onCreate()
        // Set before initHttpUtil runs because the logging level there reads it; the initial true
        // is never used by the logger.
        isDebug = AppUtils.isAppDebug()
        // Other processes of the app skip all of this setup.
        if (MyAndroidUtils.isMainProcess()) {
            Utils.init(this)
            FileDownloader.setup(this)
            initHttpUtil()
        }

    }

    private fun initHttpUtil() {
        HttpManager.getInstance().mApiConfigProvider = object : ApiConfigProvider {
            override fun getReleaseHost(): String {
                return "https://api.healthcloud.example"
            }

            override fun getDebugHost(): String {
                return "https://test.api.healthcloud.example"
            }

            override fun isDebug(): Boolean {
                return false
            }

            override fun isBeta(): Boolean {
                return false
            }


        }
        // Built from the client the manager already holds; if that client is null the safe-call
        // chain yields null and null is stored back.
        val okHttpClient2 = HttpManager.getInstance().mOkHttpClient?.newBuilder()?.
                addInterceptor(HttpLoggingInterceptor().setLevel(if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))?.
                addInterceptor(TokenInterceptor())?.
                addNetworkInterceptor(CacheControlInterceptor())?.build()
        HttpManager.getInstance().mOkHttpClient = okHttpClient2

    }

}
