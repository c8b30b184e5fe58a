/*
 * Checks the visitor screen. A visit recorded through Fixtures.visit appears as a row with the
 * visitor's nick and info text and raises exactly one notification. Tapping the row without a
 * grant starts PurchaseActivity tagged as a visitor view. A VisitorActivity built after
 * Fixtures.becomeVip(2) instead opens the visitor's DetailActivity, with its progress indicator no
 * longer showing.
 */
package com.elrimex.hookup.ui.message

import android.app.Notification
import android.app.NotificationManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.message.visitor.VisitorActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VisitorsTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * Null until the first row is bound, which is what the wait below polls for.
     */
    private fun row(activity: VisitorActivity) =
            activity.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)?.itemView

    @Test
    fun aVisitAppearsAndItsRowOpensTheVisitorOnlyWithTheGrant() {
        val me = Fixtures.signInApp(Fixtures.newUser(1))
        val visitor: Account = Fixtures.newUser(0)
        val activity = Robolectric.buildActivity(VisitorActivity::class.java).setup().get()
        Fixtures.visit(visitor, "Bea", me)
        Fixtures.waitFor("the visitor's row") { row(activity) != null }
        assertEquals("Bea", row(activity)!!.findViewById<TextView>(R.id.tv_nick).text.toString())
        assertEquals("25 years", row(activity)!!.findViewById<TextView>(R.id.tv_info).text.toString())
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(activity.getString(R.string.hint_notification_visitor, "Bea"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        row(activity)!!.performClick()
        val purchase = shadowOf(activity).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, purchase.component!!.className)
        assertEquals(Const.FROM_VIEW_VISITOR, purchase.getStringExtra("event"))

        Fixtures.becomeVip(2)
        // A new activity is built after the grant so the row click runs with the grant already in
        // place.
        val granted = Robolectric.buildActivity(VisitorActivity::class.java).setup().get()
        Fixtures.idle()
        row(granted)!!.performClick()
        // Each poll pops one started activity and passes only for a DetailActivity whose Account
        // extra has the visitor's id. Any other started activity is discarded.
        Fixtures.waitFor("the visitor's detail") {
            shadowOf(granted).nextStartedActivity?.takeIf { it.component?.className == DetailActivity::class.java.name }
                    ?.let { (it.getSerializableExtra("data") as Account).id == visitor.id } ?: false
        }
        assertEquals(false, granted.progress.isShowing)
    }
}
