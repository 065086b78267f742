/*
 * Builds a Retrofit client for one base address and creates service interfaces on it. The client
 * uses fixed OkHttp timeouts, a Gson converter that also writes null fields, and an RxJava 2 call
 * adapter. Callers chain getInstance, buildRetrofit and createService in that order.
 */
package com.obravik.maintzzcf.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds a Retrofit for a base address and creates services on it.
 */
class ApiHelper private constructor() {
    /**
     * Null until buildRetrofit runs, and replaced each time it runs again.
     */
    private var retrofit: Retrofit? = null

    fun buildRetrofit(baseUrl: String?): ApiHelper {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl ?: "")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return this
    }

    /**
     * Returns null unless buildRetrofit has already run on this same instance.
     */
    fun <T> createService(service: Class<T>): T? {
        return retrofit?.create(service)
    }

    companion object {
        /**
         * Each call makes a new helper, so a Retrofit built on one instance is never seen by
         * another.
         */
        @JvmStatic
        fun getInstance(): ApiHelper = ApiHelper()
    }
}
