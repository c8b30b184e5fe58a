/*
 * Carries a single integer duration as an immutable event that compares by value.
 */
package com.elrimex.hookup.event

data class MediaEvent(val duration: Int)
