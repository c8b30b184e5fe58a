/*
 * Singleton listener whose onTouch returns true, marking every event on the attached view as
 * handled.
 */
package com.elrimex.hookup.ui.home.main

import android.view.MotionEvent
import android.view.View

// Swallows every touch event
internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
