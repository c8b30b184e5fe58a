/*
 * Unwraps a Response to its data. Any code other than 0 throws APIException with the message or
 * "unknown error", and null data passes through.
 */
package com.elrimex.hookup.http

import rx.functions.Func1

class ResponseFunc<T> : Func1<Response<out T>, T?> {

    override fun call(response: Response<out T>): T? {
        if (response.code != 0) {
            throw APIException(response.message ?: "unknown error")
        }
        return response.data
    }
}
