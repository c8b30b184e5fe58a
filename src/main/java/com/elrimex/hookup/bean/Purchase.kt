/*
 * Holds one purchase record's order, product, time, state, payload and token as immutable values.
 */
package com.elrimex.hookup.bean

data class Purchase(
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val developerPayload: String,
    val purchaseToken: String
)
