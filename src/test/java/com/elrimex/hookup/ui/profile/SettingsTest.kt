/*
 * Robolectric tests of SettingsActivity. The feedback test follows two activities: the feed row
 * starts MultiEditorActivity, which is built from that intent. An empty send shows text_no_content
 * and leaves the editor open, while a filled one finishes it. Its result is handed back to the
 * settings screen, which shows the thanks toast and stores the text under the account id. The
 * sign-out test confirms in the alert and checks that both the saved account and the chat client's
 * login are cleared.
 */
package com.elrimex.hookup.ui.profile

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.settings.SettingsActivity
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun feedbackIsWrittenInTheEditorAndSent() {
        val account = Fixtures.signInApp(Fixtures.newUser(1))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mi_feed).performClick()
        val started = shadowOf(settings).nextStartedActivity
        assertEquals(MultiEditorActivity::class.java.name, started.component!!.className)

        // Built from the started intent, the editor gets whatever extras the settings screen put
        // in it.
        val editor = Robolectric.buildActivity(MultiEditorActivity::class.java, started).setup().get()
        editor.clickEnd()
        assertEquals(editor.getString(R.string.text_no_content), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        editor.findViewById<EditText>(R.id.et_content).setText("Works well")
        editor.clickEnd()
        assertTrue(editor.isFinishing)

        // The editor's result code and intent are delivered by hand, since the two activities were
        // built apart.
        shadowOf(settings).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        val thanks = settings.getString(R.string.hint_feedback_success)
        Fixtures.waitFor("the feedback") { ShadowToast.getTextOfLatestToast() == thanks }
        // Each feedback row holds the account id as a string at index 0 and the text at index 1.
        assertTrue(Fixtures.start().feedbacks().any { it[0] == account.id.toString() && it[1] == "Works well" })
    }

    @Test
    fun signOutClearsTheAccountAndLeavesChat() {
        Fixtures.signInApp(Fixtures.newUser(0))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mi_out).performClick()
        // Only the positive button of the confirmation alert goes on with the sign-out.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Fixtures.waitFor("the sign-out") { settings.isFinishing }
        assertFalse(AccountManager.isExist())
        assertFalse(EMClient.getInstance().isLoggedInBefore)
    }
}
