package com.elrimex.hookup.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request

class Common: Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val original = chain.request()
        val urlBuilder = original.url().newBuilder()
                .scheme(original.url().scheme())
                .host(original.url().host())

        addQueryParameter(urlBuilder)

        val builder = original.newBuilder()
                .method(original.method(), original.body())
                .url(urlBuilder.build())

        addHeader(builder)

        val request = builder.build()
        return chain.proceed(request)
    }

    // Hook for query parameters shared by every request; currently adds none
    private fun addQueryParameter(builder: HttpUrl.Builder) {
    }

    // Hook for headers shared by every request; currently adds none
    private fun addHeader(builder: Request.Builder) {
    }
}
