/*
 * Envelope for each reply: status code, optional message and typed data.
 */
package com.elrimex.hookup.http

class Response<T> {

    val code: Int = 1

    var message: String? = null
        private set

    var data: T? = null
        private set
}
