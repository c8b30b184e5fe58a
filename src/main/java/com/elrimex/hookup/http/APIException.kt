/*
 * Unchecked error that ResponseFunc throws with the server's reply message.
 */
package com.elrimex.hookup.http

class APIException(message: String) : RuntimeException(message) {}
