package com.elrimex.hookup.bean

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

/**
 * Pairs a drawable resource ID with a string resource ID.
 */
data class Benefit(@DrawableRes val icon: Int, @StringRes val text: Int)
