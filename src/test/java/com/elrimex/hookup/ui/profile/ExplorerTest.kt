/*
 * Opens ExplorerActivity on the second of two photos uploaded for a fresh account. It then deletes
 * through the end button's confirmation alert until none remain. After each deletion it waits for
 * the stored image list to shrink and the loading dialog to close. After the first deletion it
 * checks the remaining photo and the title, and after the last it checks that the screen is
 * finishing.
 */
package com.elrimex.hookup.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.ext.toImageBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.ui.profile.explorer.ExplorerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExplorerTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun ownPhotosAreDeletedOneByOneUntilTheScreenCloses() {
        val created = Fixtures.newUser(1)
        repeat(2) { API.instance.uploadImage(created.id, 1, Fixtures.image("own$it").toImageBody()).map(ResponseFunc()).toBlocking().first() }
        // Signing in again after the uploads gives an account whose images list holds both photos.
        val account = Fixtures.signInApp(Fixtures.signIn(created.userId, created.password))
        val explorer = Robolectric.buildActivity(ExplorerActivity::class.java, Intent()
                .putStringArrayListExtra("data", account.images).putExtra("position", 1)
                .putExtra("id", account.id).putExtra("type", 1)).setup().get()
        val title = explorer.findViewById<TextView>(R.id.tv_title)
        // Position 1 of two photos is titled 2 of 2.
        assertEquals(explorer.getString(R.string.title_explorer, 2, 2), title.text.toString())
        Fixtures.waitFor("the photo records") { !ShadowDialog.getLatestDialog().isShowing }

        for (left in listOf(1, 0)) {
            explorer.clickEnd()
            val alert = latestAlert()
            assertEquals(explorer.getString(R.string.hint_delete), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val images = { Fixtures.start().account(account.id)["images"].asJsonArray.map { it.asString } }
            Fixtures.waitFor("the deletion") { images().size == left && !ShadowDialog.getLatestDialog().isShowing }
            if (left == 1) {
                // The photo at the opened position is the one removed, leaving the first, and the
                // title drops to 1 of 1.
                assertEquals(account.images.take(1), images())
                assertEquals(explorer.getString(R.string.title_explorer, 1, 1), title.text.toString())
            }
        }
        assertTrue(explorer.isFinishing)
    }
}
