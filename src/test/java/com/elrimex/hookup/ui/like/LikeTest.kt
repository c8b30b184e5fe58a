/*
 * Drives the Like tab of a signed-in MainActivity under Robolectric. The swipe stack loads a first
 * page of accounts, and a tap on the top card's hi icon sends one chat message and shows a toast.
 * Swiping deep enough loads the next page without duplicates, and an incoming message raises the
 * hint bar. The test ends by detaching the fragment and posting a hint event, then checks that
 * EventBus logs no dispatch failure once the view is gone.
 */
package com.elrimex.hookup.ui.like

import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.event.HintEvent
import com.elrimex.hookup.internal.OnceManager
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMMessage
import com.zc.swiple.SwipeFlingView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LikeTest {

    @Before
    fun setUp() {
        Fixtures.start()
        OnceManager.clear() // a fresh app process has greeted nobody yet
    }

    @Test
    fun stackFillsPagesOnSwipingGreetsAndShowsTheMessageHint() {
        val me = Fixtures.signInApp(Fixtures.newUser(0))
        val peer = (1..11).map { Fixtures.newUser(1) }.last() // at least two pages of the other gender
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_tab_like).performClick()
        val like = activity.supportFragmentManager.findFragmentByTag("tab1") as LikeFragment
        val stack = like.view!!.findViewById<SwipeFlingView>(R.id.fv_stack)
        val adapter = stack.adapter as LikeAdapter
        // A count of 10 means the first page is full. Eleven peers were created, so a second page
        // exists.
        Fixtures.waitFor("the first page") { adapter.count == 10 }
        assertTrue(adapter.data.all { it.gender == 1 })
        like.onQueryResult(arrayListOf()) // the server's first page holds nobody: page 1 is not asked again
        // The sleep and idle give any reload a chance to run, so a page that was wrongly requested
        // again would change the count asserted next.
        Thread.sleep(500)
        Fixtures.idle()
        assertEquals(10, adapter.count)

        val top = adapter.data[0]
        stack.selectedView.findViewById<View>(R.id.iv_hi).performClick()
        Fixtures.waitFor("the hi") { ChatServer.conversation(me.chatId, top.chatId).size == 1 }
        Fixtures.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.hint_hi_success, top.nick) }

        // Seven right swipes move the stack far enough for the next page to be requested. The
        // distinct-id check then proves that the appended page repeats no card already held.
        repeat(7) { stack.selectRight() }
        Fixtures.waitFor("the next page") { adapter.count > 10 }
        assertEquals(adapter.count, adapter.data.map { it.id }.distinct().size)
        assertEquals(7, stack.topPosition)

        val hint = like.view!!.findViewById<View>(R.id.hv_hint)
        ChatServer.sendAs(peer.chatId, EMMessage.createTxtSendMessage("hey", me.chatId).apply {
            setAttribute("nickName", "Ann"); setAttribute("headPic", ""); setAttribute("vip", "1000")
        })
        // The peer's message is addressed to the signed-in user, so the hint counts one unread
        // message.
        Fixtures.waitFor("the hint") { hint.findViewById<View>(R.id.ll_message).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.hint_message, 1), hint.findViewById<TextView>(R.id.tv_hint_message).text)
        hint.findViewById<View>(R.id.iv_close_message).performClick()
        assertEquals(View.GONE, hint.findViewById<View>(R.id.ll_message).visibility)

        activity.supportFragmentManager.beginTransaction().detach(like).commitNow() // its view is gone
        EventBus.getDefault().post(HintEvent(HintEvent.Type.INCOMING_MESSAGE))
        // EventBus logs a message starting with this text when a subscriber throws. Its absence
        // shows that the hint handler copes with the detached fragment.
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.msg.startsWith("Could not dispatch") })
    }
}
