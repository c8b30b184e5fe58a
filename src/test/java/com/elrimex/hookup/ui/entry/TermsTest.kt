/*
 * Opens the terms from both entry points, SignupActivity's agreement text and the settings row.
 * Each captured intent is then used to build TermsActivity, and the test checks that the
 * action-bar title shows the terms string.
 */
package com.elrimex.hookup.ui.entry

import android.view.View
import android.widget.TextView
import com.elrimex.hookup.Fixtures
import com.elrimex.hookup.R
import com.elrimex.hookup.ui.entry.signup.SignupActivity
import com.elrimex.hookup.ui.profile.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsTest {

    @Before
    fun setUp() {
        Fixtures.start()
    }

    @Test
    fun termsOpenFromSignupAndFromSettings() {
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.findViewById<View>(R.id.tv_agree).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Both clicks come before the loop; each activity keeps its own queue of started intents,
        // so each one is popped from its own origin.
        settings.findViewById<View>(R.id.mi_terms).performClick()
        for (from in listOf(signup, settings)) {
            val intent = shadowOf(from).nextStartedActivity
            assertEquals(TermsActivity::class.java.name, intent.component!!.className)
            // Building from the captured intent passes on whatever extras the caller set.
            val terms = Robolectric.buildActivity(TermsActivity::class.java, intent).setup().get()
            val title = terms.findViewById<View>(R.id.ab_action).findViewById<TextView>(R.id.tv_title)
            assertEquals(terms.getString(R.string.text_terms), title.text.toString())
        }
    }
}
