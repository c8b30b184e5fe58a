/*
 * Robolectric tests of ProfileFragment, hosted by host() in a bare AppCompatActivity. The first
 * test signs in an account nicknamed Sam and checks the name and formatted id lines. It then
 * answers the avatar click with a picked image and waits for a non-empty avatar reference in
 * memory, checks that it differs from the old one and matches the stored account, and waits for a
 * Glide bitmap in the avatar view. The second test clicks each row and checks which activity it
 * starts.
 */
package com.elrimex.hookup.ui.profile

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.edit.EditActivity
import com.elrimex.hookup.ui.profile.gallery.GalleryActivity
import com.elrimex.hookup.ui.profile.main.ProfileFragment
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.ui.profile.settings.SettingsActivity
import com.elrimex.picker.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * commitNow adds the fragment at once, so its views can be looked up as soon as host()
     * returns.
     */
    private fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment.newInstance()).commitNow()
    }

    @Test
    fun theAccountShowsAndANewAvatarIsUploaded() {
        val account = Fixtures.signInApp(Fixtures.profile(Fixtures.newUser(1), nick = "Sam"))
        val host = host()
        assertEquals("Sam", host.findViewById<TextView>(R.id.tv_name).text.toString())
        // The id line is the hint_user_id format filled with the account's userId.
        assertEquals(host.getString(R.string.hint_user_id, account.userId), host.findViewById<TextView>(R.id.tv_id).text.toString())

        host.findViewById<View>(R.id.iv_avatar).performClick()
        // The picker screen is never run: its intent is answered with ImagePicker's
        // RESULT_CODE_ITEMS and an intent built by Fixtures.picked around one image.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, ImagePicker.RESULT_CODE_ITEMS, Fixtures.picked(Fixtures.image("avatar")))
        Fixtures.waitFor("the new avatar") { AccountManager.get()!!.avatar.isNotEmpty() }
        assertNotEquals(account.avatar, AccountManager.get()!!.avatar)
        assertEquals(Fixtures.start().account(account.id)["avatar"].asString, AccountManager.get()!!.avatar)
        val avatar = host.findViewById<ImageView>(R.id.iv_avatar)
        // drawable?.current looks through a wrapping drawable to the one now shown; the wait ends
        // once Glide has put a bitmap there.
        Fixtures.waitFor("the uploaded avatar shown") { avatar.drawable?.current is GlideBitmapDrawable }
    }

    @Test
    fun theRowsOpenTheirScreens() {
        Fixtures.signInApp(Fixtures.newUser(0))
        val host = host()
        // Each triple is a row, the activity it should start and the int "data" extra expected;
        // the two gallery rows pass 1 and 2, and null skips the extra check.
        for ((row, screen, data) in listOf(Triple(R.id.mi_image_normal, GalleryActivity::class.java, 1),
                Triple(R.id.mi_image_private, GalleryActivity::class.java, 2), Triple(R.id.mi_profile, EditActivity::class.java, null),
                Triple(R.id.ll_join, PurchaseActivity::class.java, null), Triple(R.id.mi_settings, SettingsActivity::class.java, null))) {
            host.findViewById<View>(row).performClick()
            // Robolectric's nextStartedActivity takes the oldest queued intent off the queue, so
            // each pass sees the intent its own click started.
            val started = shadowOf(host).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // getIntExtra falls back to 0 when the extra is missing, which fails against 1 or 2.
            data?.let { assertEquals(it, started.getIntExtra("data", 0)) }
        }
    }
}
