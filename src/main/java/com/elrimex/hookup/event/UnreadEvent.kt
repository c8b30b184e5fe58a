/*
 * Carries an unread count; notify is true unless the caller passes false.
 */
package com.elrimex.hookup.event

data class UnreadEvent(val count: Int, val notify: Boolean = true)
