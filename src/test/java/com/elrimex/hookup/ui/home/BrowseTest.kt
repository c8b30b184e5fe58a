/*
 * The tests plant a last-known network fix and open MainActivity through `open`, then drive
 * HomeFragment's list. They wait on the adapter's data because pages arrive asynchronously.
 * `filter` operates the filter panel's wheels, and `settle` advances the main looper by 500 ms so
 * scroll-triggered loads and layout run. The first test covers paging, the VIP gate on filters and
 * the one-hi rule; the second covers the age filter for a VIP.
 */
package com.elrimex.hookup.ui.home

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.http.API
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.home.main.HomeFragment
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMTextMessageBody
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Browse (HomeFragment in MainActivity's first tab); each test works around its own spot on the map. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun listPagesWithoutRepeatsGatesFiltersAndSaysHiOnce() {
        val me = Fixtures.signInApp(Fixtures.newUser(0))
        // Twelve users placed 0.001 degrees from the spot opened below.
        val mine = (1..12).map { Fixtures.newUser(1, 30.001, -20.001) }
        // Blocking mine[0] before the list loads keeps it off page 1.
        API.instance.block(mine[0].id).toBlocking().first()
        val (activity, home) = open(30.0, -20.0)
        val adapter = home.view!!.findViewById<RecyclerView>(R.id.rv_list).adapter as HomeFragment.ItemAdapter
        Fixtures.waitFor("the first page") { adapter.data.isNotEmpty() }

        // a VIP filter item sends a non-VIP to the purchase screen
        while (shadowOf(activity).nextStartedActivity != null) Unit
        home.view!!.findViewById<View>(R.id.fi_age).findViewById<View>(R.id.rv_root).performClick()
        val purchase = shadowOf(activity).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, purchase.component!!.className)
        // The purchase screen is told which filter sent the user there.
        assertEquals("FROM_FILTER_AGE", purchase.getStringExtra("event"))

        filter(home, R.id.fi_distance to "<1km")
        // `subList(1, 11)` is mine[1] through mine[10]: ten accounts, without the blocked one.
        Fixtures.waitFor("page 1 of the spot") { ids(adapter.data) == ids(mine.subList(1, 11)) }
        // the blocked one comes back before page 2: its shift repeats mine[10], which is dropped
        API.instance.unblock(mine[0].id).toBlocking().first()
        val list = home.view!!.findViewById<RecyclerView>(R.id.rv_list)
        // Scrolling to the last row triggers the request for the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        settle()
        Fixtures.waitFor("page 2") { adapter.data.size > 10 }
        settle()
        // `subList(1, 12)` is mine[1] through mine[11]: eleven accounts with no duplicate of
        // mine[10] and no mine[0].
        assertEquals(ids(mine.subList(1, 12)), ids(adapter.data))

        list.scrollToPosition(0)
        settle()
        // Row 0 is mine[1], which the hi toast and the conversation checks name.
        val hi = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_hi)
        hi.performClick()
        Fixtures.waitFor("the hi") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.hint_hi_success, mine[1].nick)
        }
        assertEquals(activity.getString(R.string.text_hi),
                (ChatServer.conversation(me.chatId, mine[1].chatId)[0].body as EMTextMessageBody).message)
        hi.performClick()
        Fixtures.waitFor("the refusal") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.text_say_hi_already, mine[1].nick)
        }
        // The second tap is refused locally, so the conversation still holds exactly one message.
        assertEquals(1, ChatServer.conversation(me.chatId, mine[1].chatId).size)
    }

    @Test
    fun anAgeFilterNarrowsTheListForAVip() {
        Fixtures.signInApp(Fixtures.newUser(0))
        Fixtures.becomeVip(2)
        // Three users at the same spot: Young aged 25, Older aged 35 and one with no profile set.
        val young = Fixtures.profile(Fixtures.newUser(1, -40.001, 50.001), nick = "Young", age = 25)
        Fixtures.profile(Fixtures.newUser(1, -40.001, 50.001), nick = "Older", age = 35)
        Fixtures.newUser(1, -40.001, 50.001)
        val (_, home) = open(-40.0, 50.0)
        val adapter = home.view!!.findViewById<RecyclerView>(R.id.rv_list).adapter as HomeFragment.ItemAdapter
        Fixtures.waitFor("the first page") { adapter.data.isNotEmpty() }
        // The "20–29" bucket, with an en dash, admits only Young's 25.
        filter(home, R.id.fi_distance to "<1km", R.id.fi_age to "20\u201329")
        Fixtures.waitFor("the narrowed list") { ids(adapter.data) == listOf(young.id) }
    }

    private fun ids(accounts: List<Account>) = accounts.map { it.id }

    /**
     * Takes longitude before latitude and stores the fix as the network provider's last known
     * location before the activity is built, so the first load sees it.
     */
    private fun open(longitude: Double, latitude: Double): Pair<MainActivity, HomeFragment> {
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            this.longitude = longitude; this.latitude = latitude; time = System.currentTimeMillis()
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first tab's fragment is tagged "tab0".
        return activity to activity.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
    }

    /** Opens the filter panel, picks each item's value on its wheel and confirms. */
    private fun filter(home: HomeFragment, vararg picks: Pair<Int, String>) {
        // The end icon opens the filter panel.
        home.view!!.findViewById<View>(R.id.iv_end).performClick()
        for ((item, value) in picks) {
            val row = home.view!!.findViewById<View>(item)
            row.findViewById<View>(R.id.rv_root).performClick()
            // Each wheel's first child holds its item TextViews. `first` throws
            // NoSuchElementException if no item shows the requested text.
            val wheel = row.findViewById<ViewGroup>(R.id.wp_data).getChildAt(0) as ViewGroup
            (0 until wheel.childCount).map { wheel.getChildAt(it) as TextView }.first { it.text == value }.performClick()
        }
        home.view!!.findViewById<View>(R.id.bt_confirm).performClick()
        // Confirming must close the panel.
        assertEquals(View.GONE, home.view!!.findViewById<View>(R.id.fv_filter).visibility)
    }

    /**
     * `idleFor` moves the paused looper's clock forward by 500 ms and runs every task that falls
     * due.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}
