/*
 * Adapts the picker's loader interface to Glide, loading each path into the given view. The width
 * and height arguments are not used.
 */
package com.elrimex.hookup.base

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.elrimex.picker.ImageLoader

class ILoader : ImageLoader {

    override fun displayImage(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        Glide.with(activity)
                .load(path)
                .into(imageView)
    }
}
