/*
 * Exercises DetailActivity for another user's profile: contacts and private photos locked until
 * the viewer is VIP, reporting and blocking through the end-icon menu, and a visit recorded for
 * the visited user. Data is set up directly through `API.instance` and ChatServer with blocking
 * calls. `menu` opens the end-icon dialog and clicks its list item at the given position.
 */
package com.elrimex.hookup.ui.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.toImageBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.profile.MultiEditorActivity
import com.elrimex.hookup.ui.profile.explorer.ExplorerActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun profileShowsWithContactsAndPrivatePhotosLockedUntilVip() {
        Fixtures.signInApp(Fixtures.newUser(0))
        val mia = Fixtures.profile(Fixtures.newUser(1), nick = "Mia", age = 27)
        // The phone number is what the contact row shows once it is unlocked.
        API.instance.update(mia.id, phone = "555-0100").toBlocking().first()
        val photo = File.createTempFile("private", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Slot 2 is the same type the explorer intent is later expected to carry.
        API.instance.uploadImage(mia.id, 2, photo.toImageBody()).toBlocking().first()
        // The "data" extra holds the account that `signIn` returns for Mia.
        val controller = Robolectric.buildActivity(DetailActivity::class.java,
                Intent().putExtra("data", Fixtures.signIn(mia.userId, mia.password))).setup()
        val activity = controller.get()
        val unfilled = activity.getString(R.string.text_unfilled)
        assertEquals("Mia", activity.findViewById<TextView>(R.id.tv_nick).text)
        assertEquals(activity.getString(R.string.hint_user_info, "27", unfilled, unfilled),
                activity.findViewById<TextView>(R.id.tv_user_info).text)
        val phone = activity.findViewById<View>(R.id.mi_phone)
        val privatePhoto = { activity.findViewById<RecyclerView>(R.id.rv_private).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.iv_image) }
        assertEquals(activity.getString(R.string.text_vip_only), phone.findViewById<TextView>(R.id.tv_value).text)
        // Drains earlier launches, so each pop below belongs to the click just before it.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        phone.performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        privatePhoto().performClick()
        // The private photo tap also goes to purchase, tagged with this event extra.
        assertEquals("FROM_VIEW_PRIVATE_IMAGE_IN_PROFILE", shadowOf(activity).nextStartedActivity.getStringExtra("event"))

        Fixtures.becomeVip(2)
        // Pausing and resuming makes the screen reload after the VIP change; idling lets the
        // reload finish.
        controller.pause().resume()
        Fixtures.idle()
        assertEquals("555-0100", phone.findViewById<TextView>(R.id.tv_value).text)
        while (shadowOf(activity).nextStartedActivity != null) Unit
        privatePhoto().performClick()
        val explorer = shadowOf(activity).nextStartedActivity
        assertEquals(ExplorerActivity::class.java.name, explorer.component!!.className)
        // The explorer is opened on image type 2, the slot uploaded above.
        assertEquals(2, explorer.getIntExtra("type", 0))
    }

    @Test
    fun reportReachesTheBackendAndBlockHidesTheAccountEverywhere() {
        // Takes the backend handle that `start` returns, for the report check below.
        val backend = Fixtures.start()
        val me = Fixtures.signInApp(Fixtures.newUser(0))
        val zoe = Fixtures.newUser(1, 60.001, 10.001)
        // A message from Zoe creates a conversation that the block must later remove.
        ChatServer.sendAs(zoe.chatId, EMMessage.createTxtSendMessage("hello", me.chatId).apply {
            setAttribute("nickName", "Zoe"); setAttribute("headPic", ""); setAttribute("vip", "1000")
        })
        Fixtures.waitFor("the conversation") { ConversationManager.get().any { it.chatId == zoe.chatId } }
        // `found` asks the backend whether Zoe appears in a query around her spot.
        val found = { API.instance.query(1, 1, 60.0, 10.0, 1).map(ResponseFunc()).toBlocking().first()!!.any { it.id == zoe.id } }
        assertTrue(found())
        val activity = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("data", zoe)).setup().get()

        while (shadowOf(activity).nextStartedActivity != null) Unit
        // Menu item 1 is report, which opens a multi-line editor that must not accept empty text.
        menu(activity, 1)
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(MultiEditorActivity::class.java.name, report.component!!.className)
        assertFalse(report.getBooleanExtra("allow_empty", true))
        // Hands the editor's result back as if "spam" had been typed.
        shadowOf(activity).receiveResult(report, Activity.RESULT_OK, Intent().putExtra("data", "spam"))
        Fixtures.waitFor("the report") {
            // Each report is recorded as an array of reporter id, reported id and text.
            backend.reports().any { it.toList() == listOf(me.id.toString(), zoe.id.toString(), "spam") }
        }

        menu(activity, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Fixtures.waitFor("the block") { activity.isFinishing }
        assertFalse(found())
        // After the block, Zoe is gone from both the query results and the local conversations.
        assertFalse(ConversationManager.get().any { it.chatId == zoe.chatId })
    }

    @Test
    fun aVisitShowsInTheVisitedUsersVisitors() {
        val leo = Fixtures.signInApp(Fixtures.profile(Fixtures.newUser(0), nick = "Leo", age = 30))
        val visited: Account = Fixtures.newUser(1)
        // Opening the profile records the visit; nothing is waited on here, because the check runs
        // as the visited user.
        Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("data", visited)).setup()
        // Logs Leo out of chat before signing in as the visited user.
        EMClient.getInstance().logout(true)
        Fixtures.signInApp(visited)
        Fixtures.waitFor("the visitor") { VisitorManager.get().any { it.id == leo.id.toString() && it.nick == "Leo" } }
    }

    /**
     * Opens the end-icon menu and clicks its item at position `which`.
     */
    private fun menu(activity: DetailActivity, which: Int) {
        activity.findViewById<View>(R.id.iv_end).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
    }
}
