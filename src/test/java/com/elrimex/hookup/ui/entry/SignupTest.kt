/*
 * Signs up once per gender tile on SignupActivity. A tap before the terms checkbox is ticked must
 * show the agreement toast and create no account. A tap after ticking must store an account with
 * that gender and vipType "1000", log into chat, start MainActivity and finish.
 */
package com.elrimex.hookup.ui.entry

import android.view.View
import android.widget.CheckBox
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.entry.signup.SignupActivity
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignupTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun eachGenderTileSignsUpOnceTheTermsAreAccepted() {
        // The female tile maps to gender 0 and the male tile to 1.
        for ((tile, gender) in listOf(R.id.fl_signup_female to 0, R.id.fl_signup_male to 1)) {
            val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
            activity.findViewById<View>(tile).performClick()
            assertEquals(activity.getString(R.string.text_agree_hint), ShadowToast.getTextOfLatestToast())
            // No account may exist yet, because the refused tap must not have started a sign-up.
            assertFalse(AccountManager.isExist())

            activity.findViewById<CheckBox>(R.id.cb_check).isChecked = true
            activity.findViewById<View>(tile).performClick()
            Fixtures.waitFor("the main screen") {
                shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
            }
            val account = AccountManager.get()!!
            assertEquals(gender, account.gender)
            assertEquals("1000", account.vipType)
            assertTrue(EMClient.getInstance().isLoggedInBefore)
            assertTrue(activity.isFinishing)
            // Logging out before the next pass means its `isLoggedInBefore` check reflects only
            // that pass's sign-up.
            EMClient.getInstance().logout(true)
        }
    }
}
