package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrimex.hookup.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the profile tests share: the ActionBar's end icon, the latest dialog, picked images, shown texts. */
fun Activity.clickEnd() = findViewById<View>(R.id.ab_action).findViewById<View>(R.id.iv_end).performClick()

fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

/** A real PNG in the cache folder, as the picker would hand it over. */
fun image(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png").apply {
    outputStream().use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

/** The image picker's answer (result code 1004). */
fun picked(vararg files: File) = Intent().putStringArrayListExtra("extra_result_items", ArrayList(files.map { it.path }))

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
