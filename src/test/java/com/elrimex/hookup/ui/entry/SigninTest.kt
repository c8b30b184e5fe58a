/*
 * Drives SigninActivity through `signin`, which fills both fields and taps the button without
 * waiting. Callers must either idle or wait for the outcome. The tests cover a successful sign-in
 * that reaches MainActivity and logs into chat, and local refusal of empty fields. They also cover
 * a backend rejection of a wrong password, and a chat sign-in failure triggered through the
 * presenter directly.
 */
package com.elrimex.hookup.ui.entry

import android.view.View
import android.widget.EditText
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.entry.signin.SigninActivity
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SigninTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * Builds a fresh activity on each call, so each attempt starts from an empty screen.
     */
    private fun signin(id: String, password: String): SigninActivity {
        val activity = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_id).setText(id)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.bt_signin).performClick()
        return activity
    }

    @Test
    fun rightCredentialsReachTheMainScreenLoggedInToChat() {
        val user = Fixtures.newUser(1)
        val activity = signin(user.userId, user.password)
        Fixtures.waitFor("the main screen") {
            // Each poll pops the next started intent, so the wait ends on the first launch of
            // MainActivity.
            shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
        }
        assertEquals(user.id, AccountManager.get()!!.id)
        assertTrue(EMClient.getInstance().isLoggedInBefore)
        assertTrue(activity.isFinishing)
        EMClient.getInstance().logout(true)
    }

    @Test
    fun emptyFieldsWrongPasswordAndWrongChatPasswordAreRefused() {
        val user = Fixtures.newUser(0)
        for ((id, password, message) in listOf(Triple("", "x", R.string.hint_no_user_id),
                Triple(user.userId, "", R.string.hint_no_user_password))) {
            val activity = signin(id, password)
            Fixtures.idle()
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
            // No dialog at all means the empty-field check stopped the attempt before anything was
            // sent.
            assertNull("nothing is sent", ShadowDialog.getLatestDialog())
        }

        val activity = signin(user.userId, user.password + "x")
        // The expected toast text comes from the backend's error message.
        Fixtures.waitFor("the backend's message") { ShadowToast.getTextOfLatestToast() == "wrong password" }
        // The dialog shown during the request must have been dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)

        // Clearing the toasts lets the wait below react only to a toast from the chat sign-in.
        ShadowToast.reset()
        // Calls the chat sign-in step directly with a wrong chat password, bypassing the backend
        // sign-in.
        activity.presenter!!.doChatSignin(user.chatId, user.chatPassword + "x")
        Fixtures.waitFor("the chat error") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
