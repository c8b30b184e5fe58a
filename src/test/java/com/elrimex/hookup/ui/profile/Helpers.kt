package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrimex.hookup.R
import org.robolectric.shadows.ShadowDialog

/** What the profile tests share: the ActionBar's end icon, the latest dialog, shown texts. */
fun Activity.clickEnd() = findViewById<View>(R.id.ab_action).findViewById<View>(R.id.iv_end).performClick()

fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

/** [list] laid out now (its rows are bound by a layout pass). */
fun <T : View> laidOut(list: T): T = list.apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** The texts of [view] and its descendants. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
