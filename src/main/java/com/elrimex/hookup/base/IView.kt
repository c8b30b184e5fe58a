package com.elrimex.hookup.base

/**
 * Base view contract: every view must accept errors through onError.
 */
interface IView {
    fun onError(error: Throwable)
}
