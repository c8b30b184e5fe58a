/*
 * Tests GalleryActivity opened with data 1. An empty gallery shows its placeholder text, and two
 * images returned from the picker are uploaded and listed. An account already holding twenty
 * images gets a toast instead of the picker.
 */
package com.elrimex.hookup.ui.profile

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.ext.toImageBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.gallery.GalleryActivity
import com.elrimex.picker.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    private fun open() = Robolectric.buildActivity(GalleryActivity::class.java, Intent().putExtra("data", 1)).setup().get()

    @Test
    fun twoPickedImagesAreUploadedAndListed() {
        val account = Fixtures.signInApp(Fixtures.newUser(1))
        val gallery = open()
        val list = gallery.findViewById<RecyclerView>(R.id.rv_list)
        // Before any upload the list shows the no-image placeholder.
        assertTrue(texts(laidOut(list)).contains(gallery.getString(R.string.text_no_image_normal)))

        gallery.clickEnd()
        shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivity, ImagePicker.RESULT_CODE_ITEMS, Fixtures.picked(Fixtures.image("one"), Fixtures.image("two")))
        // The wait requires both the signed-in account's image list and the adapter to reach two,
        // so it covers the upload and the refresh.
        Fixtures.waitFor("the refresh") { AccountManager.get()!!.images.size == 2 && list.adapter!!.itemCount == 2 }
        assertEquals(2, Fixtures.start().account(account.id)["images"].asJsonArray.size())
        assertEquals(2, laidOut(list).childCount)
    }

    @Test
    fun atTwentyImagesTheUploadIsRefused() {
        val account = Fixtures.newUser(0)
        // Twenty uploads made directly through the API fill the account before it signs in.
        repeat(20) {
            API.instance.uploadImage(account.id, 1, Fixtures.image("full").toImageBody()).map(ResponseFunc()).toBlocking().first()
        }
        Fixtures.signInApp(Fixtures.signIn(account.userId, account.password))
        val gallery = open()
        gallery.clickEnd()
        assertEquals(gallery.getString(R.string.text_image_full), ShadowToast.getTextOfLatestToast())
        // Once the limit is hit, no picker is started.
        assertNull(shadowOf(gallery).nextStartedActivity)
    }
}
