/*
 * Blocks an account from its DetailActivity through a menu choice followed by a confirmation, then
 * checks the block list and its unblock button. Search is queried before and after through the
 * API. The test thereby confirms that blocking removes the account from search and that unblocking
 * brings it back.
 */
package com.elrimex.hookup.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.profile.block.BlockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * Walks query pages 1, 2, 3 and onward with blocking calls, stops at the first empty page, and
     * reports whether any account on those pages has the given id.
     */
    private fun inSearch(id: Long) = generateSequence(1) { it + 1 }
            .map { API.instance.query(it, 0).map(ResponseFunc()).toBlocking().first()!! }
            .takeWhile { it.isNotEmpty() }.flatten().any { it.id == id }

    @Test
    fun anAccountBlockedFromItsDetailIsListedAndUnblocked() {
        Fixtures.signInApp(Fixtures.newUser(1))
        val other = Fixtures.profile(Fixtures.newUser(0), nick = "Blocked")
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("data", other)).setup().get()
        detail.clickEnd()
        // The first item of the end-button menu leads to the confirmation alert accepted below.
        latestAlert().listView.performItemClick(null, 0, 0)
        Fixtures.idle()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Fixtures.waitFor("the block") { detail.isFinishing }
        // The blocked account must be absent from every search page once the detail screen has
        // closed.
        assertFalse(inSearch(other.id))

        val activity = Robolectric.buildActivity(BlockActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<Account, *>
        Fixtures.waitFor("the block list") { adapter.data.isNotEmpty() }
        assertEquals(listOf(other.id), adapter.data.map { it.id })
        assertEquals("Blocked", laidOut(list).getChildAt(0).findViewById<TextView>(R.id.tv_nick).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.bt_unblock).performClick()
        // The row leaves the adapter right after the click, while the account's return to search
        // is awaited separately.
        assertEquals(emptyList<Account>(), adapter.data)
        Fixtures.waitFor("the account in search") { inSearch(other.id) }
    }
}
