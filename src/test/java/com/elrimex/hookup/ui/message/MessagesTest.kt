/*
 * Covers the Messages tab of MainActivity. A message waiting before sign-in and one arriving while
 * the tab is open each become a conversation row and a notification. Tapping the notification
 * routes through MainActivity into ChatActivity for that peer, as does tapping the row. A
 * confirmed long press removes a conversation from ConversationManager, the list and ChatServer.
 * Between steps, chatOpened drains Robolectric's started-activity queue so each check sees only
 * what the latest action started.
 */
package com.elrimex.hookup.ui.message

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * Sets the nick to "nick" plus the sender's id, so rows and notifications can be matched to
     * who sent them.
     */
    private fun text(from: Account, to: Account, text: String) = EMMessage.createTxtSendMessage(text, to.chatId).apply {
        setAttribute("nickName", "nick${from.id}"); setAttribute("headPic", ""); setAttribute("vip", from.vipType)
    }

    /** Pops the started activities down to the latest ChatActivity and returns its peer's chat id. */
    private fun chatOpened(activity: MainActivity): String? {
        var chat: String? = null
        while (true) {
            val started = shadowOf(activity).nextStartedActivity ?: return chat
            // The queue yields newest first, so the first ChatActivity seen is the latest. The
            // loop keeps draining so that the next call starts from an empty queue.
            if (chat == null && started.component?.className == ChatActivity::class.java.name) {
                chat = started.getStringExtra("accountid")
            }
        }
    }

    @Test
    fun incomingMessagesMakeRowsAndNotificationsThatOpenTheChatAndARowCanBeDeleted() {
        val me = Fixtures.newUser(1)
        val early = Fixtures.newUser(0)
        val late = Fixtures.newUser(0)
        ChatServer.sendAs(early.chatId, text(early, me, "while away"))
        Fixtures.signInApp(me)
        // The message sent before sign-in must be stored as a conversation before the UI is built.
        Fixtures.waitFor("the waiting message saved") { ConversationManager.get().any { it.chatId == early.chatId } }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.tv_tab_message).performClick()
        val list = activity.supportFragmentManager.findFragmentByTag("tab2")!!.view!!.findViewById<RecyclerView>(R.id.rv_list)
        ChatServer.sendAs(late.chatId, text(late, me, "hello"))
        // Waiting for the holder at position 1, as well as for the count, ensures both rows are
        // bound before their views are read.
        Fixtures.waitFor("the new row") { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // The newer conversation sorts first.
        assertEquals(listOf(late.chatId, early.chatId), ConversationManager.get().map { it.chatId })
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("nick${late.id}", first.findViewById<TextView>(R.id.tv_nick).text.toString())
        assertEquals("hello", first.findViewById<TextView>(R.id.tv_info).text.toString())

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(setOf("while away", "hello"),
                notifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.toSet())
        val tap = shadowOf(notifications.first { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "hello" }.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // Drains earlier starts so the check below sees only what the notification's intent
        // triggers.
        chatOpened(activity)
        controller.newIntent(Intent(tap))
        assertEquals(late.chatId, chatOpened(activity))

        first.performClick()
        assertEquals(late.chatId, chatOpened(activity))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets work posted by the confirmation run before all three stores are checked.
        Fixtures.idle()
        assertEquals(listOf(late.chatId), ConversationManager.get().map { it.chatId })
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(ChatServer.conversation(me.chatId, early.chatId).isEmpty())
    }
}
