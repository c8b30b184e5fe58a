/*
 * Exercises ChatActivity with a fresh signed-in user and peer for each test, opening the chat
 * through the same intent extras every time. Text is sent through the edit box and send icon,
 * voice through synthetic touches on the record button, and images through a picker result fed
 * back to the activity. Each test checks both what the list shows and what ChatServer holds for
 * the peer-to-me conversation. A send that only appears locally, or only reaches the server,
 * therefore fails.
 */
package com.elrimex.hookup.ui.message

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ui.message.chat.ChatActivity
import com.elrimex.hookup.ui.message.chat.ChatAdapter
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.view.RecordView
import com.elrimex.picker.ImagePicker
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var me: Account
    private lateinit var peer: Account

    @Before
    fun setUp() {
        Fixtures.start()
        me = Fixtures.signInApp(Fixtures.newUser(1))
        peer = Fixtures.newUser(0)
    }

    /**
     * The vip extra defaults to the peer's own type. Passing the service type is what lets the
     * first test send without a grant.
     */
    private fun open(vip: String = peer.vipType) = Robolectric.buildActivity(ChatActivity::class.java, Intent()
            .putExtra("accountid", peer.chatId).putExtra("nickName", "Ann")
            .putExtra("headPic", "").putExtra("vip", vip)).setup().get()

    private fun typeAndSend(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.et_message).setText(text)
        activity.findViewById<View>(R.id.iv_send).performClick()
    }

    /**
     * Builds one event with equal down and event times at x 10. The default y of 300 keeps
     * recording, while a y of 0 moves it into the cancel status in the third test.
     */
    private fun press(activity: Activity, action: Int, y: Float = 300f) {
        val now = SystemClock.uptimeMillis()
        activity.findViewById<View>(R.id.bt_record).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_list)
    @Suppress("UNCHECKED_CAST")
    private fun shown(activity: Activity) = (list(activity).adapter as BaseQuickAdapter<EMMessage, *>).data

    /**
     * A text addressed to the signed-in user that carries the peer's display attributes; it is
     * sent with ChatServer.sendAs under the peer's chat id.
     */
    private fun fromPeer(text: String) = EMMessage.createTxtSendMessage(text, me.chatId).apply {
        setAttribute("nickName", "Ann"); setAttribute("headPic", ""); setAttribute("vip", peer.vipType)
    }

    @Test
    fun withoutTheChatGrantEverySendOpensPurchaseButTheServiceAccountIsFree() {
        val activity = open()
        typeAndSend(activity, "hello")
        press(activity, MotionEvent.ACTION_DOWN)
        press(activity, MotionEvent.ACTION_UP)
        activity.findViewById<View>(R.id.iv_panel).performClick()
        activity.findViewById<View>(R.id.iv_send_image_normal).performClick()
        activity.findViewById<View>(R.id.iv_send_image_private).performClick()
        // Each blocked attempt started PurchaseActivity tagged with its own event, in the order
        // text, voice, normal image, private image. That is why the list runs backwards.
        for (event in listOf(Const.FROM_SEND_PRIVATE_IMAGE, Const.FROM_SEND_NORMAL_IMAGE,
                Const.FROM_SEND_VOICE_MESSAGE, Const.FROM_SEND_TEXT_MESSAGE)) { // newest first
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(PurchaseActivity::class.java.name, started.component!!.className)
            assertEquals(event, started.getStringExtra("event"))
        }
        Fixtures.idle()
        // Neither the list nor the server got anything, so the gate stops each send before it is
        // queued anywhere.
        assertTrue(shown(activity).isEmpty())
        assertTrue(ChatServer.conversation(peer.chatId, me.chatId).isEmpty())

        typeAndSend(open(Const.INNER_VIP_TYPE_SERVICE), "help")
        Fixtures.waitFor("the message to the service") { ChatServer.conversation(peer.chatId, me.chatId).size == 1 }
    }

    @Test
    fun withTheChatGrantTextVoiceAndImageReachThePeerAndItsReplyShows() {
        Fixtures.becomeVip(1)
        val activity = open()
        typeAndSend(activity, "hello")

        activity.findViewById<View>(R.id.iv_type).performClick()
        press(activity, MotionEvent.ACTION_DOWN)
        Thread.sleep(1100) // InputView times the press by the wall clock
        // The release comes after more than a second. An immediate release yields the SHORT status
        // seen in the next test.
        press(activity, MotionEvent.ACTION_UP)

        activity.findViewById<View>(R.id.iv_panel).performClick()
        activity.findViewById<View>(R.id.iv_send_image_private).performClick()
        val image = Fixtures.image("photo")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, ImagePicker.RESULT_CODE_ITEMS, Fixtures.picked(image))

        val received = ChatServer.conversation(peer.chatId, me.chatId)
        // The server keeps send order, while the activity's list holds the same three messages
        // newest first.
        assertEquals(listOf(EMMessage.Type.TXT, EMMessage.Type.VOICE, EMMessage.Type.IMAGE), received.map { it.type })
        assertEquals("hello", (received[0].body as EMTextMessageBody).message)
        // The private-image choice travels as the imageType attribute, and the body keeps the
        // picked file's path as its local URL.
        assertEquals(ChatAdapter.REQUEST_IMAGE_PRIVATE, received[2].getIntAttribute("imageType", 0))
        assertEquals(image.path, (received[2].body as EMImageMessageBody).localUrl)
        assertEquals(me.chatId, received[0].from)
        assertEquals(3, shown(activity).size)

        ChatServer.sendAs(peer.chatId, fromPeer("hi back"))
        // The reply must become the first shown item because the list is ordered newest first.
        Fixtures.waitFor("the reply at the front") {
            (shown(activity).first().body as? EMTextMessageBody)?.message == "hi back"
        }
    }

    @Test
    fun withTheChatGrantAShortOrCancelledPressSendsNoVoice() {
        Fixtures.becomeVip(3)
        val activity = open()
        val record = activity.findViewById<RecordView>(R.id.rv_record)
        activity.findViewById<View>(R.id.iv_type).performClick()
        press(activity, MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE to RecordView.Status.RECORDING, record.visibility to record.status)
        press(activity, MotionEvent.ACTION_UP)
        assertEquals(RecordView.Status.SHORT, record.status)
        // After an immediate release the view shows SHORT first and is only hidden later, hence
        // the wait.
        Fixtures.waitFor("the short hint hidden") { record.visibility == View.GONE }

        press(activity, MotionEvent.ACTION_DOWN)
        // Dragging to y 0 cancels and dragging back to 200 resumes. A release while at 0, even
        // after a long hold, still sends nothing.
        press(activity, MotionEvent.ACTION_MOVE, 0f)
        assertEquals(RecordView.Status.CANCEL, record.status)
        press(activity, MotionEvent.ACTION_MOVE, 200f)
        assertEquals(RecordView.Status.RECORDING, record.status)
        press(activity, MotionEvent.ACTION_MOVE, 0f)
        Thread.sleep(1100)
        press(activity, MotionEvent.ACTION_UP)
        Fixtures.idle()
        assertEquals(View.GONE, record.visibility)
        assertTrue(shown(activity).isEmpty())
        assertTrue(ChatServer.conversation(peer.chatId, me.chatId).isEmpty())
    }

    @Test
    fun scrollingToTheOldestShownMessageLoadsOlderOnes() {
        repeat(25) { ChatServer.sendAs(peer.chatId, fromPeer("m$it")) }
        Fixtures.idle()
        val activity = open()
        assertEquals(20, shown(activity).size)
        list(activity).scrollToPosition(20)
        // The chat opens with the 20 newest, and reaching the oldest shown row loads the other
        // five. The final order check, m24 down to m0, shows that scrolling to the new end neither
        // loads more nor repeats any.
        Fixtures.waitFor("older messages") { shown(activity).size == 25 }
        list(activity).scrollToPosition(25)
        Fixtures.idle()
        assertEquals((24 downTo 0).map { "m$it" }, shown(activity).map { (it.body as EMTextMessageBody).message })
    }
}
