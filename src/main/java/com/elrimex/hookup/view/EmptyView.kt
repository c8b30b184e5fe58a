package com.elrimex.hookup.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * What a list shows while it has no items: an image above a line of text.
 */
class EmptyView(context: Context) : LinearLayout(context) {

    private val image = ImageView(context)
    private val text = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(image)
        addView(text)
    }

    fun setImage(@DrawableRes resId: Int): EmptyView = apply { image.setImageResource(resId) }

    fun setText(@StringRes resId: Int): EmptyView = apply { text.setText(resId) }
}
