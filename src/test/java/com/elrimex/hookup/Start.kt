/*
 * Launches the app's launcher activity under Robolectric with native graphics and reports what
 * ends up on its first screen. `start` does the setup first and in a fixed order: backend and
 * billing, then a network location fix and MediaPlayer info, then the activity build. It then
 * idles the main looper so posted UI work has run before anything is read or drawn. `printTexts`
 * walks the finished view tree, and the decor view is drawn into a bitmap at its laid-out size.
 */
package com.elrimex.hookup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrimex.hookup.server.Backend
import com.elrimex.hookup.server.UnpaidBilling
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts the app under Robolectric: `mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 * It does the host's part (backend, billing, a location fix, media info), launches the launcher
 * activity, prints the texts on its screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Backend.shared()
        // The property is read only after `Backend.shared()` has run, so the printed host reflects
        // whatever that call set up.
        println("backend: " + System.getProperty("hookup.api.host"))
        UnpaidBilling.bind(app, UnpaidBilling())
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            // The fix is stamped with the current time and a 30 m accuracy.
            latitude = 39.9042; longitude = 116.4074; accuracy = 30f; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            // The provider is enabled before the fix is stored, so location queries against it
            // return this fix.
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
            setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        }
        // Every MediaPlayer the app creates reports a 3000 ms duration and a preparation delay of
        // 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }

        // The launcher component comes from the manifest; `!!` makes the run fail at once if the
        // package declares none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs the tasks posted on the main looper during `setup()`, so the text dump and the
        // drawing see the settled screen.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        println("screen: " + type.simpleName)
        printTexts(root)
        // The bitmap takes the decor view's laid-out width and height, so it covers the whole
        // window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").apply { parentFile.mkdirs() }
        // The quality argument has no effect on PNG, which is lossless.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + png.absolutePath)
    }

    /**
     * Walks the tree depth first in child order and prints each shown, non-empty TextView,
     * including subclasses such as buttons and edit texts, with a flat two-space indent whatever
     * the depth.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
