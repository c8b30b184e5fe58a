/*
 * Builds one process-wide Retrofit client for Service, created when API is first used. The base
 * URL is the system property hookup.api.host if it is set, otherwise Const.API_HOST. Gson decodes
 * bodies, and the RxJava adapter makes each call an Observable.
 */
package com.elrimex.hookup.http

import com.elrimex.hookup.ext.Const
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object API {

    val instance: Service =

        Retrofit.Builder()
                .baseUrl(System.getProperty("hookup.api.host", Const.API_HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build().create(Service::class.java)

    private fun buildClient(): OkHttpClient {
        val logging = LoggingInterceptor.Builder().loggable(false).setLevel(Level.BASIC).log(2).build()
        val builder = OkHttpClient.Builder()
        // The connect timeout is Const.API_TIMEOUT in milliseconds, while the write and read
        // timeouts are fixed at one minute.
        builder.connectTimeout(Const.API_TIMEOUT, TimeUnit.MILLISECONDS)
        builder.writeTimeout(1L, TimeUnit.MINUTES)
        builder.readTimeout(1L, TimeUnit.MINUTES)
        // Application interceptors run in the order they are added, so Common rewrites the request
        // before the logging interceptor sees it.
        builder.addInterceptor(Common())
        builder.addInterceptor(logging)
        return builder.build()
    }
}
