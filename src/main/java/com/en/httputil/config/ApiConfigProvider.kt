package com.en.httputil.config

/**
 * Hosts of the API. The base URL Retrofit uses is the debug or release host unless the system property
 * "api.base.url" points it elsewhere (the start command and the tests set it to the backend stand-in on this machine).
 */
interface ApiConfigProvider {
    fun getReleaseHost(): String

    fun getDebugHost(): String

    fun isDebug(): Boolean

    fun isBeta(): Boolean

    fun getApiBaseUrl(): String {
        val host = System.getProperty("api.base.url") ?: if (isDebug()) getDebugHost() else getReleaseHost()
        return if (host.endsWith("/")) host else "$host/"
    }
}
