/*
 * Tests ChangeActivity's password form, which is filled and submitted through the save helper.
 * Each invalid pair shows one alert and leaves both the stored password and the screen unchanged.
 * A valid pair closes the screen with a toast and updates AccountManager's copy. After that, only
 * the new password works for sign-in.
 */
package com.elrimex.hookup.ui.profile

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.change.ChangeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangeTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    private fun save(activity: Activity, first: String, second: String) {
        activity.findViewById<EditText>(R.id.et_password).setText(first)
        activity.findViewById<EditText>(R.id.et_password_again).setText(second)
        // Submits through the end icon inside the ab_action bar.
        activity.findViewById<View>(R.id.ab_action).findViewById<View>(R.id.iv_end).performClick()
    }

    @Test
    fun theFirstFailingRuleIsShownAndNothingIsSent() {
        val account = Fixtures.signInApp(Fixtures.newUser(1))
        val activity = Robolectric.buildActivity(ChangeActivity::class.java).setup().get()
        // Each case trips the next rule in turn: both empty, then the repeat empty. Next, "abc"
        // against "abd" reports length rather than mismatch, so length is checked before matching.
        // Finally, six-character "abcdef" passes length and fails only the match.
        for ((first, second, message) in listOf(Triple("", "", R.string.hint_change_input),
                Triple("abc", "", R.string.hint_change_input_again),
                Triple("abc", "abd", R.string.hint_change_input_length),
                Triple("abcdef", "abcdeg", R.string.hint_change_input_match))) {
            save(activity, first, second)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(activity.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Fixtures.idle()
            // Pressing the positive button must dismiss the alert before the next case runs.
            assertFalse(dialog.isShowing)
        }
        // The account record read back still holds the original password, so no invalid attempt
        // reached it.
        assertEquals(account.password, Fixtures.start().account(account.id)["password"].asString)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun afterTheChangeOnlyTheNewPasswordSignsIn() {
        val account = Fixtures.signInApp(Fixtures.newUser(0))
        val activity = Robolectric.buildActivity(ChangeActivity::class.java).setup().get()
        save(activity, "abc123", "abc123")
        Fixtures.waitFor("the change") { activity.isFinishing }
        assertEquals(activity.getString(R.string.text_change_success), ShadowToast.getTextOfLatestToast())
        assertEquals("abc123", AccountManager.get()!!.password)
        assertEquals(account.id, Fixtures.signIn(account.userId, "abc123").id)
        // The old password must now fail, which the sign-in helper surfaces as an exception.
        assertThrows(Exception::class.java) { Fixtures.signIn(account.userId, account.password) }
    }
}
