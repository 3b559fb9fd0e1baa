package com.en.httputil.gson

import com.google.gson.Gson
import retrofit2.Converter

/**
 * Gson body conversion for Retrofit, from the served converter-gson.
 */
object GsonConverterFactory {
    fun create(): Converter.Factory = retrofit2.converter.gson.GsonConverterFactory.create(Gson())
}
