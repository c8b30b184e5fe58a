// Stand-in for LoggingInterceptor (com.ihsanbal.logging), written for this project: an OkHttp
// interceptor that logs requests and responses through android.util.Log.
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each OkHttp call through android.util.Log at the builder's priority and tag: the request
 * line, then the status, URL and elapsed milliseconds. HEADERS adds both header sets. BODY also
 * adds up to 64 KB of the response body, but the request body is never logged.
 */
public class LoggingInterceptor implements Interceptor {

    private static final long MAX_BODY_BYTES = 64 * 1024;

    private final boolean mLoggable;
    private final Level mLevel;
    private final int mPriority;
    private final String mTag;

    private LoggingInterceptor(Builder builder) {
        mLoggable = builder.loggable;
        mLevel = builder.level;
        mPriority = builder.priority;
        mTag = builder.tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!mLoggable || mLevel == Level.NONE) {
            return chain.proceed(request);
        }
        Log.println(mPriority, mTag, "--> " + request.method() + " " + request.url());
        if (mLevel != Level.BASIC) {
            Log.println(mPriority, mTag, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.println(mPriority, mTag, "<-- " + response.code() + " " + response.message() + " "
                + request.url() + " (" + tookMs + "ms)");
        if (mLevel != Level.BASIC) {
            Log.println(mPriority, mTag, response.headers().toString());
        }
        if (mLevel == Level.BODY) {
            Log.println(mPriority, mTag, response.peekBody(MAX_BODY_BYTES).string());
        }
        return response;
    }

    public static class Builder {
        private boolean loggable = true;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String tag = "HttpLog";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** The android.util.Log priority to log at, e.g. Log.VERBOSE. */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
