/*
 * Wraps one Account as an immutable event object that compares by value.
 */
package com.elrimex.hookup.event

import com.elrimex.hookup.bean.Account

data class BlockEvent(val account: Account)
