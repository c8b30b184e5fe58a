/*
 * Robolectric tests of PurchaseActivity, opened through open() with the FROM_VIEW_PURCHASE event.
 * With UnpaidBilling bound, choosing plan ll_1 and buying ends in the failure toast and leaves
 * vipType "1000" both in memory and for a fresh sign-in. After becomeVip(2), opening the screen
 * alone shows the success toast, the ll_2 plan shows 372 days left, and the filter is granted.
 */
package com.elrimex.hookup.ui.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.server.UnpaidBilling
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    /**
     * idle() runs after setup, so anything the activity queued on start has run before the test
     * reads it.
     */
    private fun open() = Robolectric.buildActivity(PurchaseActivity::class.java,
            Intent().putExtra("event", Const.FROM_VIEW_PURCHASE)).setup().get().also { Fixtures.idle() }

    @Test
    fun unpaidBillingStopsThePurchase() {
        val account = Fixtures.signInApp(Fixtures.newUser(1))
        // The billing is bound before open(), so the activity meets it when it starts.
        UnpaidBilling.bind(RuntimeEnvironment.getApplication(), UnpaidBilling())
        val activity = open()
        activity.findViewById<View>(R.id.ll_1).performClick()
        activity.findViewById<View>(R.id.tv_purchase).performClick()
        val failed = activity.getString(R.string.text_purchase_info_failed)
        Fixtures.waitFor("the billing refusal") { ShadowToast.getTextOfLatestToast() == failed }
        assertEquals("1000", AccountManager.get()!!.vipType)
        // A fresh sign-in reads the type back from the store, not from memory.
        assertEquals("1000", Fixtures.signIn(account.userId, account.password).vipType)
    }

    @Test
    fun aPaidPurchaseIsConfirmedAndOpensTheGatedJobs() {
        Fixtures.signInApp(Fixtures.newUser(1))
        Fixtures.becomeVip(2)
        val activity = open()
        assertEquals(activity.getString(R.string.text_purchase_success), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.ll_2).performClick()
        // Twelve months of 31 days gives 372, the same day count VipPriceView reports for a
        // 12-month plan.
        val left = activity.getString(R.string.text_purchase_left, 12 * 31)
        val time = activity.findViewById<TextView>(R.id.tv_time)
        Fixtures.waitFor("the days left") { time.text == left }
        assertTrue(AccountManager.isFilterGranted())
    }
}
