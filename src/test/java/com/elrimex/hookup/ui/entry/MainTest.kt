/*
 * Exercises MainActivity: its four tab fragments and the suggested-users dialog, sign-out through
 * SettingsActivity, and notification taps that route into the chat and visitor screens. `setUp`
 * keeps the backend returned by `Fixtures.start()` so tests can inspect what it recorded.
 * `started` drains a ShadowActivity's queue of launched intents, so each call returns only the
 * launches since the previous one. Each test destroys its controller at the end, and the tests
 * that stay logged in also log the chat client out.
 */
package com.elrimex.hookup.ui.entry

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.server.Backend
import com.elrimex.hookup.ui.entry.edit.EditActivity
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.entry.signup.SignupActivity
import com.elrimex.hookup.ui.home.main.HomeFragment
import com.elrimex.hookup.ui.like.LikeFragment
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.message.main.MessageFragment
import com.elrimex.hookup.ui.message.visitor.VisitorActivity
import com.elrimex.hookup.ui.profile.main.ProfileFragment
import com.elrimex.hookup.ui.profile.settings.SettingsActivity
import com.elrimex.hookup.view.UserView
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * Kept for `startSends()`, which tells whether the backend recorded the hi broadcast.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Fixtures.start()
    }

    /** Pops every activity started so far. */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun tabsShowAndSuggestedUsersOfTheOtherGenderGetAHi() {
        // A gender-0 user is registered before signing in, so the suggestion dialog has someone to
        // offer.
        Fixtures.newUser(0)
        val me = Fixtures.signInApp(Fixtures.newUser(1))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val manager = activity.supportFragmentManager
        Fixtures.waitFor("the refresh and the suggestions") {
            // Startup is done once the cover is gone and the dialog fragment tagged "user" has
            // been added.
            activity.findViewById<View>(R.id.fl_cover).visibility == View.GONE && manager.findFragmentByTag("user") != null
        }
        // The only launch during startup is the profile editor.
        assertEquals(listOf(EditActivity::class.java.name), started(activity).map { it.component!!.className })

        val tabs = (0..3).map { manager.findFragmentByTag("tab$it")!! }
        assertEquals(listOf(HomeFragment::class, LikeFragment::class, MessageFragment::class, ProfileFragment::class),
                tabs.map { it::class })
        activity.findViewById<View>(R.id.tv_tab_message).performClick()
        Fixtures.idle()
        // After the message tab is tapped, only index 2 is visible; the other tabs stay attached
        // but hidden.
        assertEquals(listOf(true, true, false, true), tabs.map { it.isHidden })

        val dialog = manager.findFragmentByTag("user") as UserView
        @Suppress("UNCHECKED_CAST")
        val suggested = dialog.arguments.getSerializable("data") as ArrayList<Account>
        assertTrue(suggested.isNotEmpty() && suggested.all { it.gender == 0 })
        dialog.view!!.findViewById<View>(R.id.bt_hi).performClick()
        val hi = activity.getString(R.string.text_hi)
        Fixtures.waitFor("a hi to each") {
            // A hi must reach each suggested peer's conversation with me, and the backend must
            // also record my id among the start sends.
            suggested.all { peer -> ChatServer.conversation(peer.chatId, me.chatId).any { (it.body as EMTextMessageBody).message == hi } }
                    && me.id in backend.startSends()
        }
        // Calling `onGenerateSuccess` with a single account leaves the dialog's other slots empty,
        // so tapping `iv_2` must start nothing.
        activity.onGenerateSuccess(arrayListOf(suggested[0])) // fewer suggestions than slots
        Fixtures.idle()
        (manager.findFragmentByTag("user") as UserView).view!!.findViewById<View>(R.id.iv_2).performClick()
        assertTrue(started(activity).isEmpty())
        // Tears down the activity and ends the chat session so that no state carries into the next
        // test.
        controller.pause().stop().destroy()
        EMClient.getInstance().logout(true)
    }

    @Test
    fun signOutFromSettingsReturnsToSignup() {
        Fixtures.signInApp(Fixtures.newUser(0))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.mi_out).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Fixtures.idle()
        // Sign-out is expected to start SignupActivity from the main activity, not from settings,
        // and to finish both activities.
        assertTrue(started(main).any { it.component!!.className == SignupActivity::class.java.name })
        assertTrue(main.isFinishing && settings.isFinishing)
        assertFalse(AccountManager.isExist())
        // Checks that the chat session was ended along with the local account.
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        controller.pause().stop().destroy()
    }

    @Test
    fun aMessageNotificationsTapOpensTheChat() {
        // Two senders, so the test can check that a tap opens the chat with the right peer out of
        // several.
        val peers = listOf(Fixtures.newUser(0), Fixtures.newUser(0))
        val me = Fixtures.signInApp(Fixtures.newUser(1))
        for ((peer, nick) in peers.zip(listOf("Odile", "Priya"))) {
            val message = EMMessage.createTxtSendMessage("hello", me.chatId)
            // These attributes are what the chat screen's extras are later compared against.
            mapOf("nickName" to nick, "headPic" to "", "vip" to "1001").forEach { (k, v) -> message.setAttribute(k, v) }
            // `sendAs` delivers the message as if the peer had sent it to me.
            ChatServer.sendAs(peer.chatId, message)
        }
        // A visit from the second peer produces the visitor notification.
        Fixtures.visit(peers[1], "Priya", me)
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // A message notification's id is the sender's chatId as an Int; the visitor notification
        // uses the channel constant.
        val ids = peers.map { it.chatId.toInt() } + Const.APP_NOTIFICATION_CHANNEL_VISITOR_ID
        Fixtures.waitFor("the notifications") { ids.all { notifications.getNotification(it) != null } }
        // Destructuring takes the first peer's tap intent and the visitor intent, and skips the
        // second peer's.
        val (tap, _, visit) = ids.map { shadowOf(notifications.getNotification(it).contentIntent).savedIntent }

        // Starting main with the tap intent must forward straight into ChatActivity, with the
        // first peer's id and the attributes of that peer's message.
        val controller = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        val chat = started(controller.get()).single { it.component!!.className == ChatActivity::class.java.name }
        assertEquals(listOf(peers[0].chatId, "Odile", "", "1001"),
                listOf("accountid", "nickName", "headPic", "vip").map { chat.getStringExtra(it) })
        // `newIntent` delivers the visitor intent to the running activity rather than building a
        // new one.
        controller.newIntent(Intent(visit))
        assertEquals(listOf(VisitorActivity::class.java.name), started(controller.get()).map { it.component!!.className })
        controller.pause().stop().destroy()
        EMClient.getInstance().logout(true)
    }
}
