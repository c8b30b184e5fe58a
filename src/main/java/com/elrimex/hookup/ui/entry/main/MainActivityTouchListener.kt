package com.elrimex.hookup.ui.entry.main

import android.view.MotionEvent
import android.view.View

// Consumes every touch event so the view underneath receives none.
internal object MainActivityTouchListener : View.OnTouchListener {
    /**
     * Returning true marks every event, even a null one, as handled.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
